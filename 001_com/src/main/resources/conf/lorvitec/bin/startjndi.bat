@echo off
rem Template: ConfigLorviTec writes it to bin\lorvitec\startjndi.bat with the <...> values filled in.
rem Runs the given main class (and arguments) as the VM <domain>.Ldap with the properties of the
rem web application.
"<JavaHome>\bin\java" -Dcom.lorvitec.vm.name=<domain>.Ldap -Dcom.lorvitec.<domain>.Ldap.propFile="<webAppHome>\codebase\WEB-INF\ie.properties" -classpath "%CLASSPATH%" %*
