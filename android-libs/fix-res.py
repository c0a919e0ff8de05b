"""Rewrites AAR resources that need aapt2 into the forms that Debian's aapt (v1) reads:
a percent <dimen> as a fraction item, <id name=".."/> as <item type="id" .../>, a format on an android: attribute dropped, and each
<macro> inlined where @macro/ names it, @id/ in layouts as @+id/ (aapt2 makes ids on sight), and
folders for API levels above the framework's (29) left out, with the android: attributes that
the framework lacks. Usage: fix-res.py AAR_RES_DIR FRAMEWORK_RES_APK"""
import pathlib
import re
import shutil
import subprocess
import sys

root = pathlib.Path(sys.argv[1])
dump = subprocess.run(["aapt", "dump", "resources", sys.argv[2]], capture_output=True, text=True).stdout
known = set(re.findall(r"android:attr/(\w+)", dump))


def known_attr(m):
    return m.group(0) if m.group(1) in known else ""



for folder in list(root.glob("*/res/*-v*")):
    level = re.search(r"-v(\d+)$", folder.name)
    if level and int(level.group(1)) > 29:
        shutil.rmtree(folder)
files = [p for p in root.rglob("*.xml")]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>\n?')
macros = {}
for p in files:
    text = p.read_text(encoding="utf-8")
    macros.update(macro.findall(text))
for p in files:
    text = p.read_text(encoding="utf-8")
    new = macro.sub("\n", text)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
    new = re.sub(r'<attr name="android:(\w+)"\s*/>', known_attr, new)
    new = re.sub(r'<item name="android:(\w+)">[^<]*</item>', known_attr, new)
    new = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], new)
    if p.parent.name.startswith("layout"):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        p.write_text(new, encoding="utf-8")
