#!/usr/bin/env python3
"""Prints how many of the first commit's source files the build compiled (a class file stands for
each; a piece Name.N.java counts when the class it was merged into compiled)."""
import os, re, subprocess

def git(*args):
    return subprocess.run(['git', *args], capture_output=True, text=True, check=True).stdout

if os.path.exists('.git/shallow'):
    print('compiled first-commit sources: not measured (no full history in this clone)')
    raise SystemExit(0)
root = git('rev-list', '--max-parents=0', 'HEAD').split()[-1]
files = [f for f in git('ls-tree', '-r', '--name-only', root).splitlines()
         if f.startswith('src/main/java/') and f.endswith('.java')]
done = 0
for f in files:
    cls = re.sub(r'(\.\d+)?\.java$', '.class', f[len('src/main/java/'):])
    if os.path.exists(os.path.join('target', 'classes', cls)):
        done += 1
print(f'compiled first-commit sources: {done} of {len(files)}')
