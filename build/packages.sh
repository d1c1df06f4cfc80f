#!/usr/bin/env bash
# Installs, as root, the Debian packages the build calls that the machine lacks: aapt (links the Android
# resources), unzip (unpacks the AARs), python3 (build/prepare-res.py), Maven and a JDK 17.
set -euo pipefail
missing=()
command -v aapt >/dev/null || missing+=(aapt)
command -v unzip >/dev/null || missing+=(unzip)
command -v python3 >/dev/null || missing+=(python3)
command -v mvn >/dev/null || missing+=(maven)
command -v javac >/dev/null || missing+=(openjdk-17-jdk-headless)
if [ ${#missing[@]} -gt 0 ]; then
   export DEBIAN_FRONTEND=noninteractive
   apt-get update
   apt-get install -y --no-install-recommends "${missing[@]}"
fi
