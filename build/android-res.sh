#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/ (rewritten for
# Debian's aapt v1) beside the app's own res/. aapt then makes R for the app and each library package with one set of
# ids (target/generated-sources/aapt) and the resources apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
stamp=$t/aar/.done
if [ -f "$stamp" ] && [ -z "$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" -newer "$stamp" 2>/dev/null)" ]; then
  exit 0
fi
rm -rf "$t/aar-x" "$t/aar-res" "$t/generated-sources/aapt"
mkdir -p "$t/aar-x" "$t/aar-res" "$t/classes" "$t/generated-sources/aapt"
pkgs=()
resargs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  mkdir -p "$x"
  unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$t/classes"
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    cp -r "$x/res" "$t/aar-res/$name"
    resargs+=(-S "$t/aar-res/$name")
  fi
  pkgs+=("$pkg")
done
python3 "$root/build/aapt1-res.py" "$t/aar-res"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$t/generated-sources/aapt" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${resargs[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
# MaterialSwitch reads ColorStateListItem_android_lStar, an API 31 attr that API 29's aapt does not know.
for r in $(grep -rl "int\[\] ColorStateListItem" "$t/generated-sources/aapt"); do
  python3 - "$r" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
if 'ColorStateListItem_android_lStar' not in s:
    m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);', s)
    if m:
        s = s.replace(m.group(0), m.group(0) + '\n        public static %sint ColorStateListItem_android_lStar = %s;' % (m.group(1) or '', m.group(2)))
        open(p, 'w').write(s)
PY
done
touch "$stamp"
