#!/usr/bin/env bash
# Run by the build (pom.xml, phase initialize) after maven-dependency-plugin has copied the AARs
# into target/aars. Maven puts no AAR on a class path, so this unpacks each one and puts the
# classes of the app's AARs into target/classes (on the compile and test class paths), then links
# src/main/res with the AARs' res/ through Debian's aapt into the R classes and target/app.ap_,
# and tells Robolectric where these are. The in-tree payment screens (package ch.datatrans.payment)
# get their own R class from the same resources.
set -euo pipefail
cd "$(dirname "$0")/../.."
target=${1:-target}
aars=$target/aars
test_aars="monitor espresso-idling-resource"

res_args=() packages=()
for aar in $aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt 1 does not know <id name="x"/> in values/
        grep -rlZ '<id name=' "$dir" --include='*.xml' | xargs -0 -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
    fi
    case " $test_aars " in *" $name "*) continue ;; esac
    mkdir -p $target/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d $target/classes -x 'META-INF/MANIFEST.MF'; fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done

mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}"):ch.datatrans.payment"

mkdir -p $target/test-classes/com/android/tools
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $target && pwd)/app.ap_
android_custom_package=ch.dravitor.mobile.android
PROPS
