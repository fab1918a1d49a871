# Starts every stand-in of stubs/servers on this machine: the gateway admin API (Kong 18001, Netty 18002),
# the map server (18080), the geocoder (18090), the storage service (18091) and the SMS gateway (18092).
import threading
import gateway
import hosts

if __name__ == '__main__':
    gateway.serve()
    hosts.serve()
    print('stand-ins listening on 127.0.0.1:18001 18002 18080 18090 18091 18092', flush=True)
    threading.Event().wait()
