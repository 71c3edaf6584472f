#!/bin/bash
# Runs the given command while the stand-in update server (UpdateServer.java) serves
# stubs/server/files on 127.0.0.1:443, and stops the server when the command ends.
cd "$(dirname "$0")/../.."
java stubs/server/UpdateServer.java &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done
"$@"
