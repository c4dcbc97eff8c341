#!/usr/bin/env bash
# Build step before the compilers: stages the app sources that tools/sources/*.txt name, then runs
# Debian's aapt on the manifest, the app's res/ and the AARs' res/ (R classes, resource apk for
# Robolectric), unpacks the AAR classes into target/classes and writes BuildConfig.
set -euo pipefail
cd "$1"; BASE=$(pwd); PKG=$2; T=$BASE/target; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "android-prep: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. sources: each line of tools/sources/*.txt is a path under src/main/java (a directory ends in /)
rm -rf "$T/app-src"; mkdir -p "$T/app-src"
grep -hv '^\s*\(#\|$\)' "$BASE"/tools/sources/*.txt | while read -r p; do
  (cd "$BASE/src/main/java" && cp -r --parents "$p" "$T/app-src/")
done
# scratch/ (ignored by git) may hold a developer's local placeholders while other parts come in
[ -d "$BASE/scratch" ] && cp -rn "$BASE/scratch"/. "$T/app-src"/

# 2. resources
STAMP=$T/android-prep.stamp
if [ -f "$STAMP" ] && [ -f "$T/classes/${PKG//.//}/R.class" ] && [ -z "$(find "$BASE/src/main/AndroidManifest.xml" \
     "$BASE/src/main/res" "$BASE/src/main/assets" "$T/aar-files" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-prep: resources up to date"; exit 0; fi
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
MANIFEST=$T/AndroidManifest.xml; mkdir -p "$T"
sed "s/\${applicationId}/$PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"
rm -rf "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/merged-assets"
mkdir -p "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/merged-assets" "$T/classes"
S=(-S "$BASE/src/main/res"); PKGS=()
for f in "$T"/aar-files/*.aar; do
  a=$(basename "$f" .aar); d=$T/aar/$a; mkdir -p "$d"; unz "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$T/classes"; done
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  [ -d "$d/assets" ] && cp -r "$d/assets"/. "$T/merged-assets"/
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then            # copy + patch for aapt 1
    r=$T/aar-res/$a; cp -r "$d/res" "$r"
    rm -rf "$r"/*-v3[1-9] "$r"/*-v3[1-9]-* "$r"/*-v[4-9][0-9]*
    find "$r" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"\s*/>#<attr name="android:\1"/>#g' {} +
    find "$r" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    S+=(-S "$r"); fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets"/. "$T/merged-assets"/
A=(); [ -n "$(ls -A "$T/merged-assets")" ] && A=(-A "$T/merged-assets")
# the files also read R of the metlife flavor package
EXTRA=$( (printf '%s\n' "${PKGS[@]}"; echo "$PKG.metlife") | sort -u | grep -vx "$PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${S[@]}" "${A[@]}" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
VC=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$MANIFEST" | head -1)
VN=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$T/generated-sources/r/BuildConfig.java" <<JAVA
package $PKG;
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "metlife";
  public static final int VERSION_CODE = ${VC:-1};
  public static final String VERSION_NAME = "${VN:-1.0}";
}
JAVA
find "$T/generated-sources/r" -name '*.java' > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" @"$T/r-sources.txt"
CFG=$T/generated-test-resources/robolectric/com/android/tools; mkdir -p "$CFG"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$MANIFEST" "$T/resources.ap_" "$PKG" > "$CFG/test_config.properties"
touch "$STAMP"
