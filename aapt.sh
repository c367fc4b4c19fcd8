#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the classpath and makes every R class and the resource APK with aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
res=(-S ../src/main/res) packages=()
for aar in aar/*/*.aar; do
    dir=${aar%.aar}
    classes=classes; [[ $aar == aar/test/* ]] && classes=aar/test-classes
    mkdir -p "$dir" "$classes"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    (cd "$classes" && jar xf "$OLDPWD/$dir/classes.jar")
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    [[ $aar == aar/main/* ]] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
