"""Rewrites AAR res/ folders written for aapt2 so that Debian's aapt v1 (framework API 29) reads them."""
import os, re, shutil, sys

top = sys.argv[1]
for lib in os.listdir(top):
    res = os.path.join(top, lib)
    macros = {}
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for dirpath, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                s = open(os.path.join(dirpath, f), encoding='utf-8').read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s):
                    macros[name] = value
    for dirpath, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dirpath, f)
            s = open(p, encoding='utf-8').read()
            o = s
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
            s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
            s = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)

            def styleable(m):
                body = m.group(0)
                body = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?\s*/>', r'<attr name="\2"/>', body)
                seen = set()
                def once(a):
                    n = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                    if n in seen:
                        return ''
                    seen.add(n)
                    return a.group(0)
                return re.sub(r'<attr [^>]*?/>|<attr [^>]*?>.*?</attr>', once, body, flags=re.S)
            s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, s, flags=re.S)
            if os.path.basename(dirpath).startswith('layout'):
                s = re.sub(r'"@id/', '"@+id/', s)
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)
