#!/usr/bin/env bash
# Android resource step (Debian's aapt): compiles $1/res with the res/ of the AARs in $2, writes R
# for the project's packages and the libraries' ones into $3/generated-sources/r, packages the
# resources, $1/AndroidManifest.xml and $1/assets into $3/resources.ap_, and tells Robolectric
# where they are ($3/robolectric/com/android/tools/test_config.properties).
set -euo pipefail
main=$1 aars=$2 target=$3 framework=$4
project_packages=com.velberia.shiyou.omnisdk.core:com.velberia.shiyou.omnisdk.project:com.velberia.shiyou.omnisdk.plugin.account
res_args=()
[ -d "$main/res" ] && res_args+=(-S "$main/res")
packages=$project_packages
for lib in "$aars"/*/; do
    res_args+=(-S "$lib/res")
    packages="$packages:$(cat "$lib/package")"
done
assets_args=()
[ -d "$main/assets" ] && assets_args+=(-A "$main/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/robolectric/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${assets_args[@]}" -J "$target/generated-sources/r" \
    --custom-package com.caltanor.ddcr --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.caltanor.ddcr
PROPS
