#!/usr/bin/env bash
# Run by the build from target/: unzips each AAR that the build copied to aar/, puts its classes.jar
# in classes/, and has aapt make R (for the app and every AAR with resources) and resources.ap_,
# the resource package that Robolectric loads. Usage: aapt.sh <project dir> <framework-res.apk>
set -e
mkdir -p classes generated-sources/r
res= packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" $res \
    -I "$2" -J generated-sources/r --extra-packages "${packages#:}" -F resources.ap_
