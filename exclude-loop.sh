#!/bin/bash
# Recomputes excluded-sources.txt: compiles, adds every source file with a compile error to the
# list, and repeats until the build passes. Start from an empty list (`: > excluded-sources.txt`)
# to bring in everything that compiles now. Run from the repository root.
cd "${1:-.}"
log=$(mktemp)
for i in $(seq 1 30); do
  mvn -o -B compile > "$log" 2>&1
  if grep -q "BUILD SUCCESS" "$log"; then echo "round $i: SUCCESS"; break; fi
  new=$(grep "^\[ERROR\]" "$log" | grep -oE "included-src/[^:]+\.(kt|java)" | sed 's#included-src/##' | sort -u)
  for c in $(grep -oE "class [a-zA-Z0-9_.]+, unresolved supertypes" "$log" | awk '{print $2}' | tr -d ,); do
    f=$(echo "$c" | tr . /); for e in kt java; do [ -f "src/main/java/$f.$e" ] && new="$new"$'\n'"$f.$e"; done
  done
  n=$(echo "$new" | grep -c .)
  echo "round $i: $n files with errors"
  if [ "$n" = 0 ]; then grep ERROR "$log" | head -20; break; fi
  { cat excluded-sources.txt; echo "$new"; } | grep . | sort -u > "$log.ex" && mv "$log.ex" excluded-sources.txt
done
wc -l excluded-sources.txt
