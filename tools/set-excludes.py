#!/usr/bin/env python3
"""Rewrites the compiler excludes in pom.xml: the files kept out for good (tools/leftout.txt, each
named in the README with why), then the folders read on stdin (relative to src/main/java) whose
own files don't compile yet (`<folder>/*.java`)."""
import re, sys
keep = [l.strip() for l in open('tools/leftout.txt') if l.strip()]
folders = [l.strip() for l in sys.stdin if l.strip()]
pom = open('pom.xml').read()
body = ''.join(f'            <exclude>{f}</exclude>\n' for f in keep)
body += ''.join(f'            <exclude>{f}/*.java</exclude>\n' for f in folders)
pom = re.sub(r'(<!-- EXCLUDES:[^\n]*\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
