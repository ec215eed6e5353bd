#!/bin/sh
# Called by pom.xml: unpacks the AARs in target/aar; aapt links all resources into target/r (R.java) and target/app.ap_.
set -e
cd target && mkdir -p x r
for a in aar/*.aar; do
  d=x/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    find $d/res -name "*.xml" -exec sed -i "s/<id name=/<item type=\"id\" name=/" {} +
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
