#!/usr/bin/env python3
"""Build step: links every file under the source folder into the build's source folder, but for
those that the list names (the first-commit files still out of the build, grouped with reasons)."""
import os, shutil, sys
src, listed, dest = sys.argv[1:4]
out = set()
for line in open(listed, encoding='utf-8'):
    line = line.strip()
    if line and not line.startswith('#'):
        out.add(line)
shutil.rmtree(dest, ignore_errors=True)
for root, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), src)
        if rel in out: continue
        target = os.path.join(dest, rel)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(root, f)), target)
