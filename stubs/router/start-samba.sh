#!/bin/sh
# Stand-in for the OTG Cloud router's SMB side: real Samba serving one writable guest share
# [mnt] whose folders sda1, sdb1 and sdc1 are the router's disks. jcifs 1.3.17 speaks SMB1 only.
# The share's folder is $OTG_ROUTER_ROOT/mnt (default /tmp/otg-router/mnt).
ROOT=${OTG_ROUTER_ROOT:-/tmp/otg-router}
mkdir -p "$ROOT/mnt" "$ROOT/samba/private" "$ROOT/samba/lock" "$ROOT/samba/state" "$ROOT/samba/cache"
chmod 777 "$ROOT/mnt"
cat > "$ROOT/smb.conf" <<CONF
[global]
   server min protocol = NT1
   ntlm auth = yes
   map to guest = Bad User
   guest account = root
   smb ports = 445
   bind interfaces only = yes
   interfaces = lo
   disable netbios = yes
   load printers = no
   private dir = $ROOT/samba/private
   lock directory = $ROOT/samba/lock
   state directory = $ROOT/samba/state
   cache directory = $ROOT/samba/cache
   pid directory = $ROOT/samba
   log file = $ROOT/samba/log.%m
[mnt]
   path = $ROOT/mnt
   read only = no
   guest ok = yes
   guest only = yes
   force user = root
CONF
if [ -f "$ROOT/samba/smbd.pid" ] && kill -0 "$(cat "$ROOT/samba/smbd.pid")" 2>/dev/null; then
	exit 0
fi
smbd -D -s "$ROOT/smb.conf"
