#!/usr/bin/env python3
"""git merge driver for build/sources-out.txt: a path stays out only while both sides still list it
(the list only shrinks). Keeps our order and comments.
Set up once: git config merge.sources-out.driver "python3 build/merge-sources-out.py %O %A %B"."""
import sys
base, ours, theirs = sys.argv[1:4]
keep = set(l.strip() for l in open(theirs, encoding='utf-8') if l.strip() and not l.startswith('#'))
lines = [l for l in open(ours, encoding='utf-8') if not l.strip() or l.startswith('#') or l.strip() in keep]
open(ours, 'w', encoding='utf-8').writelines(lines)
