#!/bin/sh
# Starts every stand-in of stubs/ for a run by hand, in the background: the router (Samba and its
# HTTP server on port 80), Google Drive (port 8091) and Dropbox (HTTPS on port 443). Needs root
# for the low ports and Samba. The tests and StartApp start their own and need none of this.
cd "$(dirname "$0")/.."
sh stubs/router/start-samba.sh
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/router/RouterServer.java &
java -cp "$(cat target/classpath.txt)" stubs/gdrive/DriveServer.java &
java stubs/dropbox/DropboxServer.java &
wait
