#!/bin/bash
# 构建的 Android 部分: 解开 AAR (classes.jar 放上 class path, res/ 交给 aapt),
# 用 Debian 的 aapt 生成 cneb.app.R 与各库的 R, 打出资源包, 写 Robolectric 的 test_config.properties.
set -e
T=target
rm -rf $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
for f in $T/aar-files/*.aar; do
	n=$(basename "$f" .aar)
	d=$T/aar/$n
	new=
	[ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; new=1; }
	# androidx.test 的类只给测试用
	case "$n" in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		if [ -n "$new" ] && [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
	done
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES+=(-S "$d/res")
		PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
	${EXTRA:+--extra-packages $EXTRA} -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cneb.app
P
# 后端替身 (只用 JDK)
rm -rf $T/server-classes
javac -nowarn -encoding UTF-8 -d $T/server-classes $(find stubs/server -name '*.java')
