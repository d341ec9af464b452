#!/usr/bin/env bash
# Unpacks the AARs that Maven lists in target/aars.txt, puts their classes on the class path
# (target/classes) and links the app's resources with theirs through Debian's aapt into R.java
# (target/generated-sources/aapt) and target/aapt/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p "$target/classes" "$target/aars" "$target/aapt" "$target/generated-sources/aapt"
res_args=(-S src/main/res)
packages=()
IFS=: read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 knows no <id name="x"/> in values XML.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
cp src/main/AndroidManifest.xml "$target/aapt/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$target/aapt/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" -F "$target/aapt/resources.ap_"
