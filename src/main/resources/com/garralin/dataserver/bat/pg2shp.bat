@echo off
rem pg2shp.bat "<output file>" <table> <host> <port> <database>
rem pgsql2shp takes the user and password from PGUSER and PGPASSWORD
pgsql2shp -f %1 -h %3 -p %4 %5 %2
