#!/bin/bash
# Puts the AARs' classes on the class path, writes an R class for each library from its R.txt
# (ids outside the app's 0x7f range) and the app's R and resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf r && mkdir -p r classes
for aar in aar/*.aar; do
  unzip -p "$aar" classes.jar > classes.jar && unzip -qo classes.jar -d classes
  pkg=$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  mkdir -p "r/$pkg" && unzip -p "$aar" R.txt > "r/$pkg/R.txt" 2>/dev/null || true
done
awk 'function close_r() { if (f) print (t ? "}" : "") "}" > f; close(f) }
FNR == 1 { close_r(); p = FILENAME; sub(/^r\//, "", p); sub(/\/R.txt$/, "", p); f = "r/" p "/R.java"; t = ""
  print "package " p "; public final class R {" > f }
$2 != t { print (t ? "}" : "") "public static final class " $2 " {" > f; t = $2 }
{ v = $4; for (i = 5; i <= NF; i++) v = v " " $i
  if ($1 == "int" && t != "styleable") { k = t "/" $3; if (!(k in id)) id[k] = sprintf("0x%x", 2113929216 + ++n); v = id[k] }
  print "public static " $1 " " $3 " = " v ";" > f }
END { close_r() }' r/*/R.txt
aapt package -f -m -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
