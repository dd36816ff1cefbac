#!/usr/bin/env python3
"""Rewrites the compiler excludes in pom.xml from a list of folders (one per line, relative to
src/main/java) read on stdin: each folder's own files are excluded (`<folder>/*.java`)."""
import re, sys
folders = [l.strip() for l in sys.stdin if l.strip()]
pom = open('pom.xml').read()
body = ''.join(f'            <exclude>{f}/*.java</exclude>\n' for f in folders)
pom = re.sub(r'(<!-- EXCLUDES:[^\n]*\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
