"""Rewrites the AARs' res folders in place into the syntax that Debian's aapt v1 reads.

Called by build/resources.sh with the unpacked res folders: <id> tags become <item type="id">,
Material's <macro>s are inlined where @macro/ names them, percent dimens become fractions,
format= is dropped from android: attributes inside styleables, and @id/ becomes @+id/ so an id
may be used before it is declared.
"""
import os
import re
import sys

ID = re.compile(r'<id name="([^"]+)"\s*(?:/>|>[^<]*</id>)')
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
PERCENT = re.compile(r'<dimen name="([^"]+)">([^<]*%)</dimen>')
STYLEABLE = re.compile(r'<declare-styleable[^>]*>.*?</declare-styleable>', re.S)
ANDROID_FORMAT = re.compile(r'<attr (?=[^>]*name="android:)([^>]*?)\s*format="[^"]*"')

for res in sys.argv[1:]:
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for f, t in texts.items():
        macros.update(MACRO.findall(t))
    for f, t in texts.items():
        new = ID.sub(r'<item type="id" name="\1"/>', t)
        new = MACRO.sub('', new)
        new = PERCENT.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
        new = STYLEABLE.sub(lambda m: ANDROID_FORMAT.sub(r'<attr \1', m.group(0)), new)
        for name, value in macros.items():
            new = new.replace('@macro/' + name, value.strip())
        if '/values' not in f:
            new = new.replace('"@id/', '"@+id/')
        if new != t:
            with open(f, 'w', encoding='utf-8') as out:
                out.write(new)
