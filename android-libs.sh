#!/bin/sh
# Fetches the AndroidX libraries of libs.txt without their dependencies, unpacks them into
# target/classes and links their resources with Debian's aapt, which writes their R classes.
set -e
T=$PWD/target; C=$T/classes; L=$T/libs
rm -rf $C/META-INF/services; mkdir -p $C $L $T/aar $T/gen
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
while IFS=: read g a v t; do echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"; done < libs.txt
echo '</dependencies></project>'; } > $T/fetch.xml
mvn -q -f $T/fetch.xml dependency:copy-dependencies -DoutputDirectory=$L
for a in $L/*.aar; do d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d; done
sed -i -e 's/<id /<item type="id" /' -e '/"android:lStar"/d' $T/aar/*/res/values/values.xml
for j in $L/*.jar $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  [ -f $j ] || continue
  unzip -qo $j -x 'META-INF/services/*' -d $C 2>/dev/null || [ $? = 11 ]
  for s in $(unzip -Z1 $j | grep '^META-INF/services/.'); do
    mkdir -p $C/META-INF/services; unzip -p $j $s >> $C/$s; echo >> $C/$s
  done
done
S=; P=
for d in $T/aar/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/gen -F $T/breeze.ap_
javac -nowarn -d $C $(find $T/gen -name R.java)
