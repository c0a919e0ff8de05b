#!/usr/bin/env bash
# Takes each AAR that copy-dependencies left in $1/aars apart: its classes.jar and libs/*.jar
# into $1/classes (META-INF/*.kotlin_module kept), its res/ into $1/aar-res/<name>/res and its
# manifest's package into $1/aar-res/<name>/package, then fixes the res/ for aapt v1 against
# framework-res $2 (fix-res.py).
set -euo pipefail
target=$1
rm -rf "$target/aar-res" "$target/aar-work"
mkdir -p "$target/classes" "$target/aar-res" "$target/aar-work"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    work="$target/aar-work/$name"
    mkdir -p "$work"
    (cd "$work" && jar xf "$aar")
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        mkdir -p "$target/aar-res/$name"
        cp -r "$work/res" "$target/aar-res/$name/res"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1 > "$target/aar-res/$name/package"
    fi
done
python3 "$(dirname "$0")/fix-res.py" "$target/aar-res" "$2"
rm -rf "$target/classes/META-INF/MANIFEST.MF" "$target/aar-work"
