#!/bin/sh
# Template: ConfigLorviTec writes it to bin/lorvitec/startjndi.sh with the <...> values filled in.
# Runs the given main class (and arguments) as the VM <domain>.Ldap with the properties of the
# web application.
exec "<JavaHome>/bin/java" -Dcom.lorvitec.vm.name=<domain>.Ldap \
  -Dcom.lorvitec.<domain>.Ldap.propFile="<webAppHome>/codebase/WEB-INF/ie.properties" \
  -classpath "$CLASSPATH" "$@"
