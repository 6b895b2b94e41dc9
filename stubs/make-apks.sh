#!/bin/sh
# Stand-in data maker: builds the tiny APKs that the catalog stand-in (stubs/) serves, with
# Debian's aapt and a throwaway key made here, then prints each file's size and SHA-256 to copy
# into the version.json files (the archive listing computes its own).
set -e
cd "$(dirname "$0")/data"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
keytool -genkeypair -keystore "$tmp/ks" -storepass stand-in -alias stub -keyalg RSA -keysize 2048 \
  -validity 10000 -dname CN=stand-in >/dev/null 2>&1
# file package versionCode versionName minSdk label
while read -r file pkg code name min label; do
  mkdir -p "$tmp/res/values"
  echo "<resources><string name=\"app_name\">$label</string></resources>" > "$tmp/res/values/strings.xml"
  cat > "$tmp/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"
    android:versionCode="$code" android:versionName="$name">
  <uses-sdk android:minSdkVersion="$min" android:targetSdkVersion="29"/>
  <application android:label="@string/app_name" android:hasCode="false"/>
</manifest>
XML
  aapt package -f -M "$tmp/AndroidManifest.xml" -S "$tmp/res" -I /usr/share/android-framework-res/framework-res.apk -F "$file"
  jarsigner -keystore "$tmp/ks" -storepass stand-in -digestalg SHA-256 -sigalg SHA256withRSA "$file" stub >/dev/null
  echo "$file $(stat -c %s "$file") $(sha256sum "$file" | cut -d' ' -f1)"
done <<LIST
reelcast/ReelCast-latest.apk com.mytv.reelcast 30 1.2.2 24 ReelCast
tiyo2mp3/TiYo2mp3-latest.apk com.mytv.tiyo2mp3 4 1.0.3 24 TiYo2mp3
sync-clipboard/SyncClipboard-latest.apk com.syncclipboard.app 4 1.0.3 26 Sync Clipboard
tvdimmer/TvDimmer-latest.apk com.mytv.dimmer 6 1.5 26 TV Dimmer
appstore/AppStore-latest.apk com.melmetia.appstore 21 1.6.8 24 Nova Market
archive-apk/com.mytv.dimmer_1.4-5.apk com.mytv.dimmer 5 1.4 26 TV Dimmer
archive-apk/ReelCast-1.2.1_minAPI26.apk com.mytv.reelcast 29 1.2.1 26 ReelCast
archive-apk/SyncClipboard-2.0.0_minAPI36.apk com.syncclipboard.app 5 2.0.0 36 Sync Clipboard
LIST
