#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the AARs that Maven copied to target/aars (their classes into
# target/classes), patches their res for Debian's aapt v1, makes R and the resources apk with aapt, and
# writes a small R for each library package whose classes extend the app's R.
set -euo pipefail
base=$1
target=$2
app=com.seldenix.projectcricket
framework=/usr/share/android-framework-res/framework-res.apk
out=$target/generated-sources/aapt
mkdir -p "$out" "$target/classes"
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e '/<attr[^>]*name="android:/s| format="[^"]*"||' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" -J "$out" --output-text-symbols "$target" -F "$target/app-res.apk"
appR=$out/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$appR"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$appR")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$pkg" = "$app" ] && continue
  dir=$out/${pkg//.//}
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for kind in $kinds; do
      echo "  public static class $kind extends $app.R.$kind {}"
    done
    echo "}"
  } > "$dir/R.java"
done
