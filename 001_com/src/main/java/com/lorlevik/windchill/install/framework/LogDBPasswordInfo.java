package com.lorlevik.windchill.install.framework;

import java.util.HashSet;

/**
 *This class consists of all the DB Password related parameter
 * which are needs to hide from install log file during installation.
 *
 */
public class LogDBPasswordInfo {

	/** The Constant WC_INSTALL_DEBUG_ENV_VAR. */
	private static final String WC_INSTALL_DEBUG_ENV_VAR		="WC_INSTALL_DEBUG";
	
	/** The Constant IA_VAR_DB_PASSWORD. */
	private static final String IA_VAR_DB_PASSWORD 				= "ig.databaseSettings.databasePwd";

	/** The Constant IA_VAR_DB_RE_PASSWORD. */
	private static final String IA_VAR_DB_RE_PASSWORD 			= "ig.databaseSettings.databaseRePwd";
	
	/** The Constant IA_VAR_DB_SQL_PASSWORD. */
	private static final String IA_VAR_DB_SQL_PASSWORD 			= "ig.databaseSettings.SCUdatabasePwd";
	
	/** The Constant IA_VAR_DB_SQL_RE_PASSWORD. */
	private static final String IA_VAR_DB_SQL_RE_PASSWORD 		= "ig.databaseSettings.SCUdatabaseRePwd";
	
	/** The Constant IA_VAR_DB_SQL_APP_PASSWORD. */
	private static final String IA_VAR_DB_SQL_APP_PASSWORD 		= "ig.databaseSettings.SCUdatabaseAppUserPwd";
	
	/** The Constant IA_VAR_DB_SQL_APP_RE_PASSWORD. */
	private static final String IA_VAR_DB_SQL_APP_RE_PASSWORD 	= "ig.databaseSettings.SCUdatabaseAppUserRePwd";
	
	/** The Constant IA_VAR_DB_COGNOS_PASSWORD. */
	private static final String IA_VAR_DB_COGNOS_PASSWORD 		= "ig.databaseSettings.databaseCognosPwd";
	
	/** The Constant IA_VAR_DB_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_DB_COGNOS_RE_PASSWORD 	= "ig.databaseSettings.databaseCognosRePwd";
	
	/** The Constant IA_VAR_DB_APP_PASSWORD. */
	private static final String IA_VAR_DB_APP_PASSWORD 			= "ig.databaseSettings.databaseAppUserPwd";
	
	/** The Constant IA_VAR_DB_APP_RE_PASSWORD. */
	private static final String IA_VAR_DB_APP_RE_PASSWORD 		= "ig.databaseSettings.databaseAppUserRePwd";
	
	/** The Constant IA_VAR_DB_SQL_COGNOS_PASSWORD. */
	private static final String IA_VAR_DB_SQL_COGNOS_PASSWORD 	= "ig.databaseSettings.CognosSCUdatabasePwd";
	
	/** The Constant IA_VAR_DB_SQL_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_DB_SQL_COGNOS_RE_PASSWORD= "ig.databaseSettings.CognosSCUdatabaseRePwd";
	
	/** The Constant IA_VAR_WT_POM_DB_PASSWORD. */
	private static final String IA_VAR_WT_POM_DB_PASSWORD 		= "wt.pom.dbPassword";
	
	/** The Constant IA_VAR_SQL_SA_PASSWORD. */
	private static final String IA_VAR_SQL_SA_PASSWORD 			= "ig.databaseSettings.saUserPwd";
	
	/** The Constant IA_VAR_SYS_PASSWORD. */
	private static final String IA_VAR_SYS_PASSWORD 			= "ig.databaseSettings.databaseSystemPwd";
	
	/** The Constant IA_VAR_ORACLE12C_PASSWORD. */
	private static final String IA_VAR_ORACLE12C_PASSWORD 		= "ig.databaseSettings.databaseOracle12cPwd";
	
	/** The Constant IA_VAR_SYS_RE_PASSWORD. */
	private static final String IA_VAR_SYS_RE_PASSWORD 			= "ig.databaseSettings.databaseSystemConfirmPwd";
	
	/** The Constant IA_VAR_DB_PTL_PASSWORD. */
	private static final String IA_VAR_DB_PTL_PASSWORD 			= "ig.databaseSettings.databasePtlAppUserPwd";
	
	/** The Constant IA_VAR_DB_SQLCACHE_PASSWORD. */
	private static final String IA_VAR_DB_SQLCACHE_PASSWORD 	= "nitidus.sqlcache.db.app.password";
	
	/** The Constant IA_VAR_DB_OCU_ORACLE12C_PASSWORD. */
	private static final String IA_VAR_DB_OCU_ORACLE12C_PASSWORD = "ocu.dbOracle12cPwd";
	
	/** The Constant IA_VAR_DB_OCU_SYS_PASSWORD. */
	private static final String IA_VAR_DB_OCU_SYS_PASSWORD 		= "ocu.dbSystemPwd";
	
	/** The Constant IA_VAR_DB_OCU_SYS_RE_PASSWORD. */
	private static final String IA_VAR_DB_OCU_SYS_RE_PASSWORD 	= "ocu.dbSystemConfirmPwd";
	
	/** The Constant IA_VAR_DB_OCU_COGNOS_PASSWORD. */
	private static final String IA_VAR_DB_OCU_COGNOS_PASSWORD 	= "ocu.dbCognosPassword";
	
	/** The Constant IA_VAR_DB_OCU_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_DB_OCU_COGNOS_RE_PASSWORD = "ocu.dbCognosRePassword";
	
	/** The Constant IA_VAR_DB_OCU_PASSWORD. */
	private static final String IA_VAR_DB_OCU_PASSWORD 			= "ocu.dbPassword";
	
	/** The Constant IA_VAR_DB_OCU_RE_PASSWORD. */
	private static final String IA_VAR_DB_OCU_RE_PASSWORD 		= "ocu.dbRePassword";
	
	/** The Constant IA_VAR_DB_WBR_PASSWORD. */
	private static final String IA_VAR_DB_WBR_PASSWORD 			= "wbr.db.password";
	
	/** The Constant IA_VAR_DB_OCU_APP_PASSWORD. */
	private static final String IA_VAR_DB_OCU_APP_PASSWORD 		= "ocu.dbAppUserPassword";
	
	/** The Constant IA_VAR_DB_OCU_APP_RE_PASSWORD. */
	private static final String IA_VAR_DB_OCU_APP_RE_PASSWORD 	= "ocu.dbAppUserRePassword";
	
	/** The Constant IA_VAR_DB_SCU_SA_PASSWORD. */
	private static final String IA_VAR_DB_SCU_SA_PASSWORD 		= "scu.dbSAPwd";
	
	/** The Constant IA_VAR_DB_SCU_PASSWORD. */
	private static final String IA_VAR_DB_SCU_PASSWORD 			= "scu.dbPassword";
	
	/** The Constant IA_VAR_DB_SCU_RE_PASSWORD. */
	private static final String IA_VAR_DB_SCU_RE_PASSWORD 		= "scu.dbRePassword";
	
	/** The Constant IA_VAR_DB_SCU_COGNOS_PASSWORD. */
	private static final String IA_VAR_DB_SCU_COGNOS_PASSWORD 	= "scu.cognos.dbPassword";
	
	/** The Constant IA_VAR_DB_SCU_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_DB_SCU_COGNOS_RE_PASSWORD= "scu.cognos.dbRePassword";
	
	/** The Constant IA_VAR_DB_SCU_APP_PASSWORD. */
	private static final String IA_VAR_DB_SCU_APP_PASSWORD 		= "scu.dbAppPassword";
	
	/** The Constant IA_VAR_DB_SCU_APP_RE_PASSWORD. */
	private static final String IA_VAR_DB_SCU_APP_RE_PASSWORD 	= "scu.dbAppRePassword";
	
	/** The Constant IA_VAR_ENCRYPTED_PASSWORD. */
	private static final String IA_VAR_ENCRYPTED_PASSWORD 		= "encrypted.wt.pom.dbPassword";
	
	/** The Constant IA_VAR_DB_ADD_PROD_UPD_PASSWORD. */
	private static final String IA_VAR_DB_ADD_PROD_UPD_PASSWORD = "ig.databaseSettingsAddProductUpdate.psidbpassword";
	
	/** The Constant IA_VAR_WC_DB_PASSWORD. */
	private static final String IA_VAR_WC_DB_PASSWORD 				= "WC_PROMPTED.ig.databaseSettings.databasePwd";

	/** The Constant IA_VAR_WC_DB_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_RE_PASSWORD 			= "WC_PROMPTED.ig.databaseSettings.databaseRePwd";
	
	/** The Constant IA_VAR_WC_DB_SQL_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQL_PASSWORD 			= "WC_PROMPTED.ig.databaseSettings.SCUdatabasePwd";
	
	/** The Constant IA_VAR_WC_DB_SQL_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQL_RE_PASSWORD 		= "WC_PROMPTED.ig.databaseSettings.SCUdatabaseRePwd";
	
	/** The Constant IA_VAR_WC_DB_SQL_APP_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQL_APP_PASSWORD 		= "WC_PROMPTED.ig.databaseSettings.SCUdatabaseAppUserPwd";
	
	/** The Constant IA_VAR_WC_DB_SQL_APP_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQL_APP_RE_PASSWORD 	= "WC_PROMPTED.ig.databaseSettings.SCUdatabaseAppUserRePwd";
	
	/** The Constant IA_VAR_WC_DB_COGNOS_PASSWORD. */
	private static final String IA_VAR_WC_DB_COGNOS_PASSWORD 		= "WC_PROMPTED.ig.databaseSettings.databaseCognosPwd";
	
	/** The Constant IA_VAR_WC_DB_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_COGNOS_RE_PASSWORD 	= "WC_PROMPTED.ig.databaseSettings.databaseCognosRePwd";
	
	/** The Constant IA_VAR_WC_DB_APP_PASSWORD. */
	private static final String IA_VAR_WC_DB_APP_PASSWORD 			= "WC_PROMPTED.ig.databaseSettings.databaseAppUserPwd";
	
	/** The Constant IA_VAR_WC_DB_APP_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_APP_RE_PASSWORD 		= "WC_PROMPTED.ig.databaseSettings.databaseAppUserRePwd";
	
	/** The Constant IA_VAR_WC_DB_SQL_COGNOS_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQL_COGNOS_PASSWORD 	= "WC_PROMPTED.ig.databaseSettings.CognosSCUdatabasePwd";
	
	/** The Constant IA_VAR_WC_DB_SQL_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQL_COGNOS_RE_PASSWORD	="WC_PROMPTED.ig.databaseSettings.CognosSCUdatabaseRePwd";
	
	/** The Constant IA_VAR_WC_WT_POM_DB_PASSWORD. */
	private static final String IA_VAR_WC_WT_POM_DB_PASSWORD 		= "WC_PROMPTED.wt.pom.dbPassword";
	
	/** The Constant IA_VAR_WC_SQL_SA_PASSWORD. */
	private static final String IA_VAR_WC_SQL_SA_PASSWORD 			= "WC_PROMPTED.ig.databaseSettings.saUserPwd";
	
	/** The Constant IA_VAR_WC_ORACLE12C_PASSWORD. */
	private static final String IA_VAR_WC_ORACLE12C_PASSWORD 		= "WC_PROMPTED.ig.databaseSettings.databaseOracle12cPwd";
	
	/** The Constant IA_VAR_WC_SYS_PASSWORD. */
	private static final String IA_VAR_WC_SYS_PASSWORD 				= "WC_PROMPTED.ig.databaseSettings.databaseSystemPwd";
	
	/** The Constant IA_VAR_WC_SYS_RE_PASSWORD. */
	private static final String IA_VAR_WC_SYS_RE_PASSWORD 			= "WC_PROMPTED.ig.databaseSettings.databaseSystemConfirmPwd";
	
	/** The Constant IA_VAR_WC_DB_PTL_PASSWORD. */
	private static final String IA_VAR_WC_DB_PTL_PASSWORD 			= "WC_PROMPTED.ig.databaseSettings.databasePtlAppUserPwd";
	
	/** The Constant IA_VAR_WC_DB_SQLCACHE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SQLCACHE_PASSWORD 		= "WC_PROMPTED.nitidus.sqlcache.db.app.password";
	
	/** The Constant IA_VAR_WC_DB_OCU_SYS_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_SYS_PASSWORD 		= "WC_PROMPTED.ocu.dbSystemPwd";
	
	/** The Constant IA_VAR_WC_DB_OCU_SYS_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_SYS_RE_PASSWORD 	= "WC_PROMPTED.ocu.dbSystemConfirmPwd";
	
	/** The Constant IA_VAR_WC_DB_OCU_COGNOS_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_COGNOS_PASSWORD 	= "WC_PROMPTED.ocu.dbCognosPassword";
	
	/** The Constant IA_VAR_WC_DB_OCU_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_COGNOS_RE_PASSWORD= "WC_PROMPTED.ocu.dbCognosRePassword";
	
	/** The Constant IA_VAR_WC_DB_OCU_ORACLE12C_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_ORACLE12C_PASSWORD = "WC_PROMPTED.ocu.dbOracle12cPwd";
	
	/** The Constant IA_VAR_WC_DB_OCU_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_PASSWORD 			= "WC_PROMPTED.ocu.dbPassword";
	
	/** The Constant IA_VAR_WC_DB_OCU_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_RE_PASSWORD 		= "WC_PROMPTED.ocu.dbRePassword";
	
	/** The Constant IA_VAR_WC_DB_WBR_PASSWORD. */
	private static final String IA_VAR_WC_DB_WBR_PASSWORD 			= "WC_PROMPTED.wbr.db.password";
	
	/** The Constant IA_VAR_WC_DB_OCU_APP_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_APP_PASSWORD 		= "WC_PROMPTED.ocu.dbAppUserPassword";
	
	/** The Constant IA_VAR_WC_DB_OCU_APP_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_OCU_APP_RE_PASSWORD 	= "WC_PROMPTED.ocu.dbAppUserRePassword";
	
	/** The Constant IA_VAR_WC_DB_SCU_SA_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_SA_PASSWORD 		= "WC_PROMPTED.scu.dbSAPwd";
	
	/** The Constant IA_VAR_WC_DB_SCU_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_PASSWORD 			= "WC_PROMPTED.scu.dbPassword";
	
	/** The Constant IA_VAR_WC_DB_SCU_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_RE_PASSWORD 		= "WC_PROMPTED.scu.dbRePassword";
	
	/** The Constant IA_VAR_WC_DB_SCU_COGNOS_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_COGNOS_PASSWORD 	= "WC_PROMPTED.scu.cognos.dbPassword";
	
	/** The Constant IA_VAR_WC_DB_SCU_COGNOS_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_COGNOS_RE_PASSWORD= "WC_PROMPTED.scu.cognos.dbRePassword";
	
	/** The Constant IA_VAR_WC_DB_SCU_APP_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_APP_PASSWORD 		= "WC_PROMPTED.scu.dbAppPassword";
	
	/** The Constant IA_VAR_WC_DB_SCU_APP_RE_PASSWORD. */
	private static final String IA_VAR_WC_DB_SCU_APP_RE_PASSWORD 	= "WC_PROMPTED.scu.dbAppRePassword";
	
	/** The Constant IA_VAR_WC_ENCRYPTED_PASSWORD. */
	private static final String IA_VAR_WC_ENCRYPTED_PASSWORD 		= "WC_PROMPTED.encrypted.wt.pom.dbPassword";
	
	/** The Constant IA_VAR_WC_DB_ADD_PROD_UPD_PASSWORD. */
	private static final String IA_VAR_WC_DB_ADD_PROD_UPD_PASSWORD	="WC_PROMPTED.ig.databaseSettingsAddProductUpdate.psidbpassword";
	
	/** The Constant IA_VAR_WC_O2S_SQL_DB_PASSWORD. */
	private static final String IA_VAR_WC_O2S_SQL_DB_PASSWORD		="WC.O2S.SQL.DB_PASSWORD";
	
	/** The Constant IA_VAR_WC_O2S_SQL_WNC_DB_PASSWORD. */
	private static final String IA_VAR_WC_O2S_SQL_WNC_DB_PASSWORD	="WC.O2S.SQL.WNC.DB_PASSWORD";
	
	/** The Constant IA_VAR_WC_O2S_SQL_WNC_DB_RE_PASSWORD. */
	private static final String IA_VAR_WC_O2S_SQL_WNC_DB_RE_PASSWORD ="WC.O2S.SQL.WNC.DB_RE_PASSWORD";
	
	/** The Constant IA_VAR_WC_O2S_SQL_SA_DB_PASSWORD. */
	private static final String IA_VAR_WC_O2S_SQL_SA_DB_PASSWORD	="WC.O2S.SQL.SA.DB_PASSWORD";
	
	/** The Constant IA_VAR_WC_O2S_SQL_SA_DB_RE_PASSWORD. */
	private static final String IA_VAR_WC_O2S_SQL_SA_DB_RE_PASSWORD ="WC.O2S.SQL.SA.DB_RE_PASSWORD";
	
	/** The Constant IA_VAR_WC_O2S_ORA_DB_PASSWORD. */
	private static final String IA_VAR_WC_O2S_ORA_DB_PASSWORD 		="WC.O2S.ORA.DB_PASSWORD";
	
	/** The hash set. */
	private HashSet<String> hashSet =new HashSet<String>();
	
	/**
	 * Instantiates a new log DB password info.
	 */
	public LogDBPasswordInfo() {
		// The set holds the exact install variable names whose values are to be kept out of the
		// install log. Lookup is an exact, case-sensitive match with no prefix or pattern
		// handling, so every spelling under which a variable can appear has to be added on its
		// own. A constant declared above but never added here is never matched. HashSet ignores a
		// name added twice, and the order of the adds has no effect on lookup. Each instance
		// builds its own set, so instances share no state.
		hashSet.add(IA_VAR_DB_PASSWORD);
		// A confirmation variable is a separate entry from its primary one. Adding only the
		// primary name leaves the confirmation name unmatched.
		hashSet.add(IA_VAR_DB_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_SQL_PASSWORD);
		hashSet.add(IA_VAR_DB_SQL_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_SQL_APP_PASSWORD);
		hashSet.add(IA_VAR_DB_SQL_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_DB_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_APP_PASSWORD);
		hashSet.add(IA_VAR_DB_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_SQL_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_DB_SQL_COGNOS_RE_PASSWORD);
		// This name and the "encrypted." form added further down lack the ig.databaseSettings
		// prefix. They are still matched only by their exact full name.
		hashSet.add(IA_VAR_WT_POM_DB_PASSWORD);
		hashSet.add(IA_VAR_SQL_SA_PASSWORD);
		hashSet.add(IA_VAR_SYS_PASSWORD);
		hashSet.add(IA_VAR_SYS_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_PTL_PASSWORD);
		hashSet.add(IA_VAR_DB_SQLCACHE_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_SYS_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_SYS_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_WBR_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_APP_PASSWORD);
		hashSet.add(IA_VAR_DB_OCU_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_SA_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_APP_PASSWORD);
		hashSet.add(IA_VAR_DB_SCU_APP_RE_PASSWORD);
		// The encrypted form is its own entry. Listing the plain name does not cover it, nor the
		// reverse.
		hashSet.add(IA_VAR_ENCRYPTED_PASSWORD);
		hashSet.add(IA_VAR_DB_ADD_PROD_UPD_PASSWORD);
		// The two Oracle12c names sit at the end of this block rather than beside the related
		// entries. Position has no effect on lookup.
		hashSet.add(IA_VAR_DB_OCU_ORACLE12C_PASSWORD);
		hashSet.add(IA_VAR_ORACLE12C_PASSWORD);	
		

		// This block repeats the 38 names above one-for-one, each carrying the "WC_PROMPTED."
		// prefix. Lookup does not strip prefixes, so "wt.pom.dbPassword" and
		// "WC_PROMPTED.wt.pom.dbPassword" are two separate entries. A new password variable has to
		// be added to both blocks to be matched in both forms. Together with the six O2S names
		// below, the set ends with 82 entries.
		hashSet.add(IA_VAR_WC_DB_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQL_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQL_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQL_APP_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQL_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_APP_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQL_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQL_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_WT_POM_DB_PASSWORD);
		hashSet.add(IA_VAR_WC_SQL_SA_PASSWORD);
		hashSet.add(IA_VAR_WC_SYS_PASSWORD);
		hashSet.add(IA_VAR_WC_SYS_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_PTL_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SQLCACHE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_SYS_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_SYS_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_WBR_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_APP_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_SA_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_COGNOS_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_COGNOS_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_APP_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_SCU_APP_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_ENCRYPTED_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_ADD_PROD_UPD_PASSWORD);
		hashSet.add(IA_VAR_WC_ORACLE12C_PASSWORD);
		hashSet.add(IA_VAR_WC_DB_OCU_ORACLE12C_PASSWORD);

		
		// The O2S names follow a different naming scheme and have no WC_PROMPTED counterpart in
		// this set. They are matched only exactly as written here.
		hashSet.add(IA_VAR_WC_O2S_SQL_DB_PASSWORD);
		hashSet.add(IA_VAR_WC_O2S_SQL_WNC_DB_PASSWORD);
		hashSet.add(IA_VAR_WC_O2S_SQL_WNC_DB_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_O2S_SQL_SA_DB_PASSWORD);
		hashSet.add(IA_VAR_WC_O2S_SQL_SA_DB_RE_PASSWORD);
		hashSet.add(IA_VAR_WC_O2S_ORA_DB_PASSWORD);
	}
	
	/**
	 * Checks if is DB password info found.
	 *
	 * @param variableName-This
	 *            is a install variable name.
	 * @return true - if it find the variable name in hash set else return
	 *         false.
	 */
	public boolean isDBPasswordInfoFound(String variableName)
		{
			// A name that differs only in case or surrounding whitespace returns false. A null
			// argument also returns false rather than throwing, because HashSet accepts a null
			// lookup.
			return hashSet.contains(variableName);

		}

}
