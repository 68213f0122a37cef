#!/usr/bin/env python3
"""Build step: unpacks the resources of the AARs given, so that Debian's aapt (API 29) can compile
them beside the app's own and make each library's R. It rewrites only the forms that aapt2 takes and
aapt doesn't: <id>, <macro>, percent dimens, formats on android: attrs, @id before @+id,
styleable references to attrs no library defines, and resource folders above API 29.
With --r-aliases DIR (after aapt) it gives the R fields of the dropped android: attrs back.
Prints the aapt arguments: the -S folders and --extra-packages."""
import sys, os, re, zipfile, shutil
NEW_ANDROID_ATTRS = 'lStar'
if sys.argv[1] == '--r-aliases':
    # After aapt: the libraries' code still reads Styleable_android_<attr> for the attrs above,
    # which were dropped; point it at the library's own attr of the same name.
    for root, _, files in os.walk(sys.argv[2]):
        for f in files:
            if f != 'R.java': continue
            path = os.path.join(root, f); t = open(path, encoding='utf-8').read()
            def alias(m):
                if (m.group(2) + '_android_' + m.group(3)) in t: return m.group(0)
                return m.group(0) + '\n' + m.group(1) + m.group(2) + '_android_' + m.group(3) + ' = ' + m.group(4) + ';'
            t2 = re.sub(r'( *public static (?:final )?int )(\w+)_(%s) *= *(\d+);' % NEW_ANDROID_ATTRS, alias, t)
            if t2 != t: open(path, 'w', encoding='utf-8').write(t2)
    sys.exit(0)
out = sys.argv[1]; aars = sorted(sys.argv[2:])
shutil.rmtree(out, ignore_errors=True)
libs = []
defined = set()
for aar in aars:
    z = zipfile.ZipFile(aar)
    names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
    if not names: continue
    files = {n: z.read(n) for n in names}
    for n, d in files.items():
        if n.split('/')[1].startswith('values'):
            t = d.decode('utf-8')
            defined.update(re.findall(r'<attr\s+(?:format="[^"]*"\s+)?name="([^":]+)"\s*(?:format="[^"]*")?\s*>', t))
            defined.update(re.findall(r'<attr\s+[^>]*format="[^"]*"[^>]*name="([^":]+)"', t))
            defined.update(re.findall(r'<attr\s+name="([^":]+)"[^>]*format="[^"]*"', t))
    pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
    libs.append((os.path.basename(aar)[:-4], pkg, files))
dirs = []
for name, pkg, files in libs:
    macros = {}
    for n, d in files.items():
        if n.split('/')[1] == 'values':
            macros.update((k, v.strip()) for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', d.decode('utf-8')))
    base = os.path.join(out, name)
    for n, data in files.items():
        folder = n.split('/')[1]
        q = re.search(r'-v(\d+)', folder)
        if q and int(q.group(1)) > 29: continue
        if macros and n.endswith('.xml'):
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', data.decode('utf-8'))
            data = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], t).encode('utf-8')
        if folder.startswith('values') and n.endswith('.xml'):
            t = data.decode('utf-8')
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'\s*<attr name="android:(%s)"\s*/>' % NEW_ANDROID_ATTRS, '', t)
            t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            def styleable(m):
                seen = set(); kept = []
                for a in re.findall(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
                    k = re.search(r'name="([^"]+)"', a).group(1)
                    bare = a.endswith('/>') and 'format=' not in a
                    if k in seen or (bare and ':' not in k and k not in defined): continue
                    seen.add(k); kept.append(a)
                return m.group(1) + ''.join(kept) + m.group(3)
            t = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, t, flags=re.S)
            data = t.encode('utf-8')
        if folder.startswith('layout'):
            data = data.replace(b'"@id/', b'"@+id/')
        p = os.path.join(base, n); os.makedirs(os.path.dirname(p), exist_ok=True)
        open(p, 'wb').write(data)
    dirs.append(os.path.join(base, 'res'))
print(' '.join('-S ' + d for d in dirs), '--extra-packages', ':'.join(p for _, p, _ in libs))
