@echo off
rem pg2shp.bat "<output file>" <table> <host> <user> <password> <port> <database>
pgsql2shp -f %1 -h %3 -u %4 -P %5 -p %6 %7 %2
