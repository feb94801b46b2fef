#!/bin/sh
# Opens the file named by the first argument in the desktop's program for its type and returns at once (the viewers of attachments run it).
xdg-open "$1" >/dev/null 2>&1 &
