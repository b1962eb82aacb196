#!/usr/bin/env bash
# Called by the pom (generate-sources) with the build folder as $1.
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# makes R for the app and every library package with Debian's aapt, writes BuildConfig and
# the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/android
x=$target/aar-x
mkdir -p "$x" "$gen" "$target/classes" "$target/test-classes" "$target/android"

unpack() { # aar, folder its classes go to
  local name dir
  name=$(basename "$1" .aar)
  dir=$x/$name
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
  done
  # Debian's aapt (framework API 29) reads neither the short <id name="x"/> form nor what the
  # framework gained later (android:lStar, @android:dimen/system_app_widget_background_radius ...):
  # rewrite the one, drop the attributes and items that name the others.
  if [ -d "$dir/res" ]; then python3 - "$dir/res" "$known" <<'PY'
import os, re, sys
known = set(open(sys.argv[2]).read().split())
def unknown_ref(value):
    for kind, name in re.findall(r'[@?]android:(?:(\w+)/)?(\w+)', value):
        if (kind or "attr") + "/" + name not in known:
            return True
    return False
def keep_attr(m):
    name, value = m.group(2), m.group(3)
    if name.startswith("android:") and "attr/" + name[8:] not in known or unknown_ref(value):
        return ""
    return m.group(0)
def keep_element(m):
    name, value = m.group(3), m.group(4)
    if name.startswith("android:") and m.group(2) in ("item", "attr") and "attr/" + name[8:] not in known or unknown_ref(value):
        return ""
    return m.group(0)
for top, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith(".xml"):
            continue
        path = os.path.join(top, f)
        text = old = open(path, encoding="utf-8").read()
        text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item name="\1" type="id"/>', text)
        text = re.sub(r'(\s*<(\w+) name="([^"]*)"[^>]*>([^<]*)</\2>)', keep_element, text)
        text = re.sub(r'(\s*<(attr) name="([^"]*)"()\s*/>)', keep_element, text)
        text = re.sub(r'(\s+([\w:]+)="([^"]*)")', keep_attr, text)
        if text != old:
            open(path, "w", encoding="utf-8").write(text)
PY
  fi
  touch "$dir/.done"
}

known=$target/android/framework-resources.txt
aapt dump resources "$framework" | sed -n -E 's#.* android:([a-z]+/[A-Za-z0-9_.]+):?.*#\1#p' | sort -u > "$known"

packages=()
res=()
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$x/$(basename "$aar" .aar)
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
for aar in "$target"/aar/all/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$extra" \
  -J "$gen" -F "$target/android/resources.ap_"

mkdir -p "$gen/app/alvovel"
cat > "$gen/app/alvovel/BuildConfig.java" <<EOF
package app.alvovel;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "app.alvovel";
}
EOF

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=app.alvovel
EOF
