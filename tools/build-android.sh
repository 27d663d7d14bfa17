#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): unpacks the AARs that Maven copied to AARS, puts their
# classes into OUT (the class path), makes R and resources.ap_ with Debian's aapt from the app's and the
# AARs' resources, and builds the native library's stand-in (stubs/jni) with gcc.
# usage: build-android.sh AARS OUT BUILD_DIR JAVA_HOME
set -e
aars=$1 out=$2 build=$3 jdk=$4
gen=$build/generated-sources/r
mkdir -p "$out" "$gen" "$build/native"
res=() pkgs=()
for a in "$aars"/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
    if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$build/resources.ap_"
if [ -f stubs/jni/collage_grid.c ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$build/native/libcollage_grid.so" stubs/jni/collage_grid.c
fi
