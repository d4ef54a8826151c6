#!/bin/bash
# Hace con Maven lo que haria el plugin de Android: abre las AAR que dejo copy-dependencies,
# pone sus clases en target/classes y genera R y el apk de recursos con el aapt de Debian.
set -e
cd "$(dirname "$0")"
rm -rf target/aar
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
recursos="-S src/main/res"
paquetes=""
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            (cd target/classes && jar xf "../../$jar")
        fi
    done
    # El aapt v1 no acepta <id name="x"/> ni el atributo android:lStar, que framework-res no tiene.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
        recursos="$recursos -S $dir/res"
    fi
    paquetes="$paquetes:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $recursos \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${paquetes#:}" \
    -F target/recursos.apk -J target/generated-sources/r
cat > target/test-classes/com/android/tools/test_config.properties <<FIN
android_resource_apk=$PWD/target/recursos.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralteza.sonidosdegatosgratis
FIN
