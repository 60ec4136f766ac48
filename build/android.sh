#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar, target/aar-test), puts their classes on the class
# paths, makes R and the resource package with Debian's aapt, compiles the R classes, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
target=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # folder of .aar files, class output
	local dir=$1 out=$2 aar name
	[ -d "$dir" ] || return 0
	for aar in "$dir"/*.aar; do
		[ -e "$aar" ] || continue
		name=$(basename "$aar" .aar)
		if [ ! -d "$dir/unpacked/$name" ]; then
			mkdir -p "$dir/unpacked/$name"
			unzip -q -o "$aar" -d "$dir/unpacked/$name"
		fi
		for jar in "$dir/unpacked/$name"/classes.jar "$dir/unpacked/$name"/libs/*.jar; do
			[ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
		done
	done
	return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

args=(-S "$base/src/main/res")
packages=()
for dir in "$target/aar/unpacked"/*/; do
	[ -d "$dir/res" ] && args+=(-S "$dir/res")
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$package" ] && packages+=("$package")
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac --release 17 -nowarn -encoding UTF-8 -d "$target/classes" @"$target/r-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=net.cylalix.app.eyu.jiaxiaobang
PROPS
