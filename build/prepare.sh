set -e
S= P=
for a in target/aars/*.aar; do
d=${a%.aar}
unzip -qo $a -d $d
for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
if [ "$(ls -A $d/res 2>/dev/null)" ]; then S="$S -S $d/res" P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J target/generated-sources/r -F target/resources.ap_
