#!/bin/bash
# Run by Maven: unpacks the AARs' classes and links all res into an apk for Robolectric.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S $cap/res)
pkgs=com.getcapacitor.android
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    # Robolectric's androidx.test is for the tests alone.
    case $aar in */monitor-*|*/espresso-*) out=target/test-classes ;; *) out=target/classes ;; esac
    unzip -qo $dir/classes.jar -d $out
    [ -d $dir/res ] || continue
    # Debian's aapt knows only the long form of an id item.
    grep -rl '<id ' $dir/res | xargs -r sed -i 's/<id /<item type="id" /'
    res+=(-S $dir/res)
    pkgs+=:$(grep -o 'package="[^"]*' $dir/AndroidManifest.xml | cut -c10-)
done
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A $cap/assets "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs \
    -J target/r -F target/purrden.apk
# The app's R is the committed one.
rm target/r/game/tojoy/magickit/purrden/R.java
