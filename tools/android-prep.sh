#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin has copied every AAR file
# into target/aar/main (compile+runtime scope) and target/aar/test (test-only).
#  0. Each X.aar is unzipped into the folder X/ beside it.
#  1. aapt compiles src/main/res plus every main AAR's res/ into target/flashlight.ap_ and writes
#     R.java for com.sydatro.flashlight.flashoncalls.flashlightnotification and for each AAR's package into target/generated-sources/r.
#  2. Each AAR's classes.jar (and libs/*.jar) is unzipped into target/classes (main AARs)
#     or target/test-classes (test-only AARs), so javac and surefire see them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for f in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    [ -f "$f" ] || continue
    rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
done
res_args=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/main/*/; do  # test-only AARs (androidx.test monitor, espresso-idling) have no res
    aar=${aar%/}
    [ -f "$aar/AndroidManifest.xml" ] || continue
    pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml \
    "${res_args[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$T/generated-sources/r" \
    -F "$T/flashlight.ap_"

unpack_classes() { # $1 = aar dir root, $2 = destination
    mkdir -p "$2"
    for aar in "$1"/*/; do
        for jar in "$aar"classes.jar "$aar"libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
    done
    return 0
}
unpack_classes "$T/aar/main" "$T/classes"
unpack_classes "$T/aar/test" "$T/test-classes"
echo "android-prep: R for ${#pkgs[@]} extra packages, $(( ${#res_args[@]} / 2 )) res dirs -> $T/flashlight.ap_"
