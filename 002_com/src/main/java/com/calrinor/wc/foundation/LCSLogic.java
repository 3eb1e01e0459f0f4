/*
 * Provides the shared persistence, attribute-derivation, bulk-update, default-value, delete and
 * thumbnail-cleanup routines that the concrete logic classes build on. Objects go through
 * persist(), which sets container, lifecycle and team for new flex-typed objects, runs pre-persist
 * plugins and a uniqueness check, stores or updates the object, runs post-persist plugins and
 * returns a refreshed latest iteration. deriveFlexTypeValues() fills sequence attributes and then
 * evaluates numeric and derived-string formulas in dependency order, using
 * sortDerivedAttributes2() for the order. Delete paths remove owned MOA rows and fire plugin
 * events, and preDeleteThumbnails() must run before the delete so that postDeleteThumbnails() can
 * find the image paths it stashed in the SessionContext. Static configuration is read once when
 * the class loads, and DATA_STORE is filled in by the static initializer at the end of the class.
 */
package com.calrinor.wc.foundation;

import com.calrinor.wc.changeAudit.ChangeAuditLogic;
import com.calrinor.wc.color.LCSColor;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.LCSDocumentLogic;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeQueryStatement;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeUtil;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.variabletype.VariableType;
import com.calrinor.wc.material.LCSMaterial;
import com.calrinor.wc.measurements.LCSMeasurementsQuery;
import com.calrinor.wc.measurements.LCSPointsOfMeasure;
import com.calrinor.wc.moa.LCSMOAObjectQuery;
import com.calrinor.wc.part.LCSPart;
import com.calrinor.wc.placeholder.Placeholder;
import com.calrinor.wc.placeholder.PlaceholderQuery;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.product.LCSSKU;
import com.calrinor.wc.season.LCSSeasonProductLink;
import com.calrinor.wc.skusize.SKUSize;
import com.calrinor.wc.skusize.SKUSizeSource;
import com.calrinor.wc.skusize.SKUSizeToSeason;
import com.calrinor.wc.sourcing.LCSCostSheet;
import com.calrinor.wc.util.FlexContainerHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSException;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;
import com.lorlevik.core.lwc.common.JepHelper;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.LWCFormula;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.ParseException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.enterprise.EnterpriseHelper;
import wt.enterprise.RevisionControlled;
import wt.events.summary.ModifySummaryEvent;
import wt.fc.EvolvableHelper;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.ReferenceFactory;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleHelper;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.method.RemoteMethodServer;
import wt.notify.Notifiable;
import wt.org.DirectoryContextProvider;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.pds.PDSObjectInput;
import wt.session.SessionContext;
import wt.team.TeamHelper;
import wt.team.TeamManaged;
import wt.team.TeamTemplate;
import wt.team.TeamTemplateReference;
import wt.util.LocaleUtilities;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTStandardDateFormat;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;

/**
*
* LCSLogic is the master Logic class for all LCS logic classes.
*
*/
public abstract class LCSLogic implements Externalizable 
{
	/**
	 * Used as a prefix in log lines and as the class name in the InvalidClassException raised by
	 * readOldVersion.
	 */
	private static final String CLASSNAME = LCSLogic.class.getName();
	static final long serialVersionUID = 1;
	/**
	 * Written by writeExternal as the only data in the stream. readVersion accepts this value or
	 * OLD_FORMAT_VERSION_UID and rejects any other.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	/**
	 * Marks the older stream format. readOldVersion accepts it without reading anything more, and
	 * readVersion then asks for the blob to be rewritten.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = -3975667623189195430L;
	/**
	 * Read from the property once, when the class loads. The field is not final, so code elsewhere
	 * may reassign it at runtime.
	 */
	public static boolean SKIP_APPEND_SPACE_TO_DERIVED_STRING = LCSProperties.getBoolean("com.calrinor.wc.foundation.LCSLogic.derivedString.turnOffAutoSpaces");
	
	/**
	 * A bulk-update cell holding this marker clears the field. Attribute values are matched
	 * ignoring case and become null, while the image and thumbnail fields match it exactly and
	 * become an empty string.
	 */
	public static final String CLEAR_CELL_VALUE = LCSProperties.get( "com.calrinor.wc.LCSLogic.ClearCellValue" , "!CLR");
	/**
	 * assignFolder prepends this root to the path it is given, so "/Colors" with the default
	 * resolves to "/Default/RFA/Colors" in the flex container.
	 */
	public static final String DEFAULT_ROOT_FOLDER_LOCATION = LCSProperties.get( "com.calrinor.wc.LCSLogic.defaultRootFolderLocation" , "/Default/RFA");
	
	/**
	 * True inside the method server. It selects the server-side store and update path in
	 * persist(), enables the MethodContext cache and makes remove() use a server-side remove
	 * instead of deleteObject().
	 */
	static final boolean SERVER = RemoteMethodServer.ServerFlag;
	/**
	 * When persist() receives this as copyMode, it saves through EnterpriseHelper.saveCopy from
	 * the given source and skips the normal store and update branch.
	 */
	public static final String COPY = "COPY";
	/**
	 * Used with TABLENAME and FLEXATTRIBUTE as keys of the parameter map that
	 * getUniquenessCheckQuery hands to LCSQueryPluginManager.
	 */
	public static String FLEXTYPED = "FLEXTYPED";
	public static String TABLENAME = "TABLENAME";
	public static final String FLEXATTRIBUTE = "FLEXATTRIBUTE";
	
	/**
	 * Key in the MethodContext. A String value there, such as "false", overrides the deriveStrings
	 * argument of deriveFlexTypeValues.
	 */
	public static final String DERIVE_STRINGS = "DERIVE_STRINGS";
	/**
	 * Key in the MethodContext. A String value there turns numeric derivation on or off, since
	 * deriveFlexTypeValues has no parameter for it.
	 */
	public static final String DERIVE_NUMERICS = "DERIVE_NUMERICS";
	
	/**
	 * Enables the placeholder check in setObjectStateFromData, which blocks edits to mapped
	 * attributes of products linked to seasons through placeholders.
	 */
	public static final boolean USE_PLACEHOLDERS = LCSProperties.getBoolean("com.calrinor.wc.placeholder.usePlaceholders");

	// value of wt.db.dataStore
	public static String DATA_STORE = "";
	
	/*
	 * Selects whether sequences are read through the modeled sequence class
	 * or directly by sequence name.
	 */   
	public static final boolean USE_MODELED_SEQUENCES = LCSProperties.getBoolean("com.calrinor.wc.db.useModeledSequences");


	/**
	* Override's Externalizable's writeExternal()
	*/
	public void writeExternal (ObjectOutput output) throws IOException 
	{
		// Only the version marker is written. readExternal reads it back and passes it to
		// readVersion.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	/**
	* Override's Externalizable's readExternal()
	*/
	public void readExternal (ObjectInput input) throws IOException, ClassNotFoundException
	{
		long readSerialVersionUID = input.readLong();
		// Both flags are passed as false. In this class they are only handed on to readOldVersion
		// and readVersion957977401221134810L.
		readVersion(this, input, readSerialVersionUID, false, false);
	}
	
	/**
	 * Dispatches on the version marker. The current marker returns at once. Any other marker goes
	 * to readOldVersion, which either accepts OLD_FORMAT_VERSION_UID or throws
	 * InvalidClassException. An accepted old stream read through a PDSObjectInput then triggers a
	 * rewrite request, so the stored blob is rewritten with the current marker.
	 */
	protected boolean readVersion(LCSLogic thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException
	{
		boolean success = true;
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			// Returning here skips the rewrite request below, because a current-format blob needs
			// no conversion.
			return readVersion957977401221134810L(input, readSerialVersionUID, superDone);
		}
		else {
			success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
		}
		// Reached only after an old-format stream was accepted, because an unknown marker has
		// already thrown.
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return success;
	}
	
	/**
	 * Returns true for the old format and throws for anything else, so an unknown marker never
	 * reaches the rewrite request in readVersion.
	 */
	private boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException 
	{
		boolean success = true;
		if (readSerialVersionUID == OLD_FORMAT_VERSION_UID) 
		{
			return success;
		} 
		else 
		{
			// For example, a stream carrying 42 yields a message that cites 42 and the local
			// 957977401221134810.
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
	}
	

	/**
	 * The current format carries nothing beyond the marker, so nothing is read and success is
	 * reported.
	 */
	private boolean readVersion957977401221134810L(ObjectInput input, long readSerialVersionUID, boolean superDone) throws IOException, ClassNotFoundException 
	{
		return true;
	}
	
	/**
	 * Runs the full pipeline, including plugins, and takes the plain store path because copyMode
	 * is null.
	 */
	public static Persistable persist(Persistable persistable) throws WTException
	{
		return persist(persistable, false, null, null);
	}
	
	/**
	 * Same as the one-argument form, except that skipPlugins=true suppresses the pre-persist and
	 * post-persist plugin events. The uniqueness check still runs.
	 */
	public static Persistable persist(Persistable persistable, boolean skipPlugins) throws WTException
	{
		return persist(persistable, skipPlugins, null, null);
	}
	
	/**
	 * Stores a new object or updates an existing one and returns the refreshed object, switched to
	 * the latest iteration when the refresh is not it. Lifecycle and team setup, the container
	 * assignment and the create-or-update plugin events all depend on whether the object was
	 * already persistent when the call began. A uniqueness failure throws before anything is
	 * written.
	 */
	public static Persistable persist(Persistable persistable, boolean skipPlugins, String copyMode, RevisionControlled source) throws WTException
	{
		Object o = persistable;
		
		// Only logs the calling context and time zones. Nothing here affects the save.
		if(logger.isDebugEnabled()){
			boolean ismethodserver = WTContext.getContext().isGlobalContext();
   			TimeZone wtTimeZone = WTContext.getContext().getTimeZone();
   			TimeZone javaDefaultTimeZone = TimeZone.getDefault();
   			logger.debug("LCSLogic.persistable: is called by service:"+ismethodserver);
    		logger.debug("LCSLogic.persistable: WTContext Time Zone:"+wtTimeZone);
    		logger.debug("LCSLogic.persistable: java default Time Zone:"+javaDefaultTimeZone);
		}
	
		logger.trace(CLASSNAME+".persist: USING LCSLOGIC persist");
	
		// Must run before storing, because lifecycle and team templates are assigned only to
		// objects that are not yet persistent.
		if(o instanceof FlexTyped){
			handleFlexTypedObject((FlexTyped)o);
		}

		// Captured once, before anything is stored. The same flag later picks the POST_CREATE or
		// POST_UPDATE events, so a newly created object still gets create events after it has been
		// saved.
		boolean persisted = PersistenceHelper.isPersistent(((Persistable)o));
		try{
			if(!persisted){
				// New contained objects are put into the flex container. A veto here is printed
				// and swallowed, so the save goes on without a container being set.
				if (WTContained.class.isAssignableFrom(o.getClass())){
					WTContainerRef containerRef = FlexContainerHelper.getFlexContainer();
					WTContainerHelper.setContainer((WTContained)o, containerRef);
				}else{
					logger.trace("INFO: non WTConained object processed by LCSLogic:" + o.toString());
				}
			}
		}catch(WTPropertyVetoException e){
			e.printStackTrace();
		}

		if(!skipPlugins){
			// Pre-persist plugins run before the uniqueness check, so values that a plugin sets or
			// changes are the ones checked.
			handlePrePersist(((Persistable)o), persisted);
		}
		
		if(o instanceof FlexTyped){
			// Throws LCSException when a unique attribute value is already in use, which stops the
			// save before any store or update.
			runUniquenessCheck((FlexTyped)o);
		}

		Persistable saved;
		if (COPY.equals(copyMode)) 
		{
			// The copy path caches the saved object but never goes through the server store and
			// update branch below.
			saved = EnterpriseHelper.service.saveCopy(source, (RevisionControlled)o);
			loadMethodContextCache(saved);
		} 
		else 
		{
			if (persisted) 
			{
				logger.debug("PERSISTING OBJECT: " + FormatHelper.getObjectId((WTObject)o) + " SERVER = " + SERVER);
			} 
			else 
			{
				logger.debug("PERSISTING OBJECT: " + o.getClass() + " SERVER = " + SERVER);
			}

			if (SERVER) 
			{
				logger.debug("Storing Ojbect: " + o + " using ServerHelper");
				if (!persisted) 
				{
					logger.debug("CREATE MODE--- STORE");
					
					// A new revision-controlled object that has a source and a version other than
					// "A" (for example "B") is inserted as a new version node. Everything else is
					// stored as a brand-new object.
					if (source != null && o instanceof RevisionControlled && !("A".equalsIgnoreCase(((RevisionControlled)o).getVersionIdentifier().getValue()))) 
					{
						// Created from a copy of a later version: insert as a new node
						o = VersionControlHelper.service.insertNode((RevisionControlled)o, null, null);
					} 
					else 
					{
						// Stored without any additional parameters. The result replaces o, so the
						// refresh below works on the stored instance.
						o = PersistenceServerHelper.manager.store((Persistable)o, null, null);
					}
					
					logger.trace("CREATE MODE--- STORE DONE");
				} 
				else 
				{
					logger.trace("UPDATE MODE--- UPDATE");
					// Notifiable objects are added to the current ModifySummaryEvent before the
					// update is written.
					if(o instanceof Notifiable){
						ModifySummaryEvent mse = ModifySummaryEvent.getSummaryEvent();
						mse.contribute((Notifiable) o);
					}
					PersistenceServerHelper.manager.update((Persistable)o);
	
								logger.trace("UPDATE MODE--- UPDATE DONE");
				}
								// Refreshes after the store or update so the cached object holds
								// values the database assigned. It is cached under its object id
								// and version ids for later lookups in the same method context.
								saved = PersistenceHelper.manager.refresh((Persistable)o);	
								logger.trace("REFRESH DONE");						
								loadMethodContextCache(saved);
			} 
			else 
			{
							// Outside the method server, the regular PersistenceHelper save
							// performs both create and update, and nothing is cached.
							saved = PersistenceHelper.manager.save((Persistable)o);
			}
		}
		if(!skipPlugins){
			// Post-persist plugins get the saved object. They run before the final refresh, so
			// changes they persist are reflected in the returned object.
			handlePostPersist(saved, persisted);
		}

		// A second refresh. If the result is an iteration that is no longer the latest, for
		// example because a plugin checked out and in again, the latest iteration is returned
		// whenever one is found.
		Object refreshed = PersistenceHelper.manager.refresh(saved);
		if(refreshed instanceof Iterated){

			if(!((Iterated) refreshed).isLatestIteration()){
				Iterated latestIteration = VersionControlHelper.getLatestIteration((Iterated) refreshed, false);
				if(latestIteration != null){
					refreshed = latestIteration;
				}
			}
		}
		return (Persistable)refreshed;
	}
	
	/**
	 * Caches the object in the MethodContext under its object id. A revision-controlled object is
	 * also cached under its version id, and a key of the form "VERSION_OR:<master
	 * reference>_<version>", for example ending in "_B", maps to the version id string. Nothing is
	 * cached off-server or when the context holds "disableCache" = "true".
	 */
	public static void loadMethodContextCache(Persistable persistable) 
	{
		if (SERVER) 
		{
			if (!"true".equals(MethodContext.getContext().get("disableCache"))) 
			{
				MethodContext.getContext().put(FormatHelper.getObjectId((WTObject)persistable), persistable);
				if (persistable instanceof RevisionControlled) 
				{
					MethodContext.getContext().put(FormatHelper.getVersionId((RevisionControlled)persistable), persistable);
					String key = "VERSION_OR:" + ((RevisionControlled)persistable).getMasterReference().toString() + "_" + ((RevisionControlled)persistable).getVersionIdentifier().getValue();
					MethodContext.getContext().put(key, FormatHelper.getVersionId((RevisionControlled)persistable));
				}
				logger.debug("PUTTING OBJECT IN METHOD CONTEXT : " + FormatHelper.getObjectId((WTObject)persistable) + " MethodContext = "+MethodContext.getContext().getId());
			}
		}
	}
	
	/**
	 * Fires PRE_PERSIST, then PRE_CREATE_PERSIST when updateMode is false or PRE_UPDATE_PERSIST
	 * when it is true. Plugins therefore see the generic event before the specific one.
	 */
	public static void handlePrePersist(Persistable persistable, boolean updateMode) throws WTException
	{
		LCSPluginManager.handleEvent((WTObject)persistable, "PRE_PERSIST");
		if (!updateMode) 
		{
			LCSPluginManager.handleEvent((WTObject)persistable, "PRE_CREATE_PERSIST");
		}
		else
		{
			LCSPluginManager.handleEvent((WTObject)persistable, "PRE_UPDATE_PERSIST");
		}

	}
	
	/**
	 * Mirrors handlePrePersist after the save: POST_PERSIST first, then POST_CREATE_PERSIST or
	 * POST_UPDATE_PERSIST chosen by updateMode.
	 */
	public static void handlePostPersist(Persistable persistable, boolean updateMode) throws WTException 
	{
		LCSPluginManager.handleEvent((WTObject)persistable, "POST_PERSIST");
		if (!updateMode) 
		{
			LCSPluginManager.handleEvent((WTObject)persistable, "POST_CREATE_PERSIST");
		} 
		else 
		{
			LCSPluginManager.handleEvent((WTObject)persistable, "POST_UPDATE_PERSIST");
		}
	}
	
	/**
	 * A separate event for primary-content updates. persist() never fires it, so callers that
	 * change primary content fire it themselves.
	 */
	public static void handleUpdatePrimaryContentPrePersist(Persistable persistable) throws WTException 
	{
		LCSPluginManager.handleEvent((WTObject)persistable, "PRE_UPDATE_PRIMARYCONTENT_PERSIST");
	}
	
	public static void handleUpdatePrimaryContentPostPersist(Persistable persistable) throws WTException 
	{
		LCSPluginManager.handleEvent((WTObject)persistable, "POST_UPDATE_PRIMARYCONTENT_PERSIST");
	}
	
	/**
	 * Sets up lifecycle and team for new objects. A null flex type skips both. The lifecycle is
	 * set before the team because setTeam skips objects whose lifecycle is basic.
	 */
	public static void handleFlexTypedObject(FlexTyped flexTyped) throws WTException
	{
		FlexType type = flexTyped.getFlexType();
		if(type == null)
		{
			logger.debug("WARNING!!!! IN handleFlexTypedObject: flexType == null");
			return;
		}

		if(flexTyped instanceof wt.lifecycle.LifeCycleManaged)
		{
			setLifecycle(flexTyped);
		}
		if(flexTyped instanceof wt.team.TeamManaged)
		{
			setTeam(flexTyped);
		}
	}
	
	public static void deriveFlexTypeValues(FlexTyped flexTyped) throws WTException 
	{
		// Strings are derived by default, but a DERIVE_STRINGS value in the MethodContext still
		// overrides this.
		deriveFlexTypeValues(flexTyped,true);
	}

	// DERIVE_STRINGS and DERIVE_NUMERICS in the MethodContext override which attributes are derived
	public static void deriveFlexTypeValues(FlexTyped flexTyped, boolean deriveStrings) throws WTException 
	{	
		MethodContext mc = null;
		// Without a MethodContext, such as during system setup, the warning is printed and the
		// arguments are used as given.
		try{mc = MethodContext.getContext();}catch(MethodServerException mse){System.out.println("WARNING!!!!!!!!!!!!!!!!!!!!: No MethodContext... OK if SystemSetup..."); mse.printStackTrace();}
		
		// Numerics are always derived unless the MethodContext carries DERIVE_NUMERICS. There is
		// no parameter for this flag.
		boolean deriveNumerics = true;
		if(mc != null) {
			if(mc.containsKey(DERIVE_STRINGS)) {
				// A context value overrides the caller's argument. The value is cast to String, so
				// a value of another type throws ClassCastException.
				deriveStrings = FormatHelper.parseBoolean((String) mc.get(DERIVE_STRINGS));
				if(logger.isDebugEnabled()){
					logger.debug("Using wt.method.MethodContext.getContext().containsKey(DERIVE_STRINGS)"+ mc.containsKey(DERIVE_STRINGS));
				}
			}
			if(mc.containsKey(DERIVE_NUMERICS)) {
				deriveNumerics = FormatHelper.parseBoolean((String) mc.get(DERIVE_NUMERICS));
				if(logger.isDebugEnabled()){
					logger.debug("Using wt.method.MethodContext.getContext().containsKey(DERIVE_STRINGS)"+ mc.containsKey(DERIVE_STRINGS));
				}
			}
		}
		
		logger.trace(CLASSNAME+".deriveFlexTypeValues: START");
		FlexType type = flexTyped.getFlexType();
		// With no flex type there is nothing to derive, and no derive events are fired.
		if (type == null) return;

		// Events fire in this order: PRE_DERIVE, then PRE_CREATE_DERIVE or PRE_UPDATE_DERIVE, then
		// the derivations, then the matching POST events.
		LCSPluginManager.handleEvent((WTObject)flexTyped, "PRE_DERIVE");
		if (!PersistenceHelper.isPersistent((Persistable)flexTyped)) 
		{
			LCSPluginManager.handleEvent((WTObject)flexTyped, "PRE_CREATE_DERIVE");
		} 
		else 
		{
			LCSPluginManager.handleEvent((WTObject)flexTyped, "PRE_UPDATE_DERIVE");
		}

		Collection<FlexTypeAttribute> usedAttributes = type.getAllAttributesUsedBy(flexTyped);
		
		Collection<FlexTypeAttribute> sequenceAtts = FlexTypeUtil.getAttsWithType(usedAttributes, VariableType.VariableTypeEnum.SEQUENCE.getName());
		// Only empty sequence attributes get a new number, so repeated derivation on an object
		// that already has one does not draw a second value from the sequence.
		for (FlexTypeAttribute att : sequenceAtts)
		{
			Object value = flexTyped.getValue(att.getAttKey());
			if(value == null) {
				loadSequenceValue(flexTyped, att);
			}
			else {
				if(!FormatHelper.hasContent(value.toString())){
					loadSequenceValue(flexTyped, att);
				}
			}
		}
		
		// calculate NUMERIC data types
		if(deriveNumerics){
			// Float, integer and currency attributes are ordered so that a formula runs only after
			// the derived attributes it reads have been computed.
			Vector<FlexTypeAttribute> sortedAttributes = sortDerivedAttributes(usedAttributes, Arrays.asList(VariableType.VariableTypeEnum.FLOAT, VariableType.VariableTypeEnum.INTEGER, VariableType.VariableTypeEnum.CURRENCY));
			for (FlexTypeAttribute att : sortedAttributes)
			{
				deriveNumeric(flexTyped, att);
			}
		}

		// calculate DERIVEDSTRING data types
		if(deriveStrings){
			// Derived strings run after numerics, so a string formula that uses a derived number
			// sees the value computed just above.
			Vector<FlexTypeAttribute> sortedAttributes = sortDerivedAttributes(usedAttributes, Arrays.asList(VariableType.VariableTypeEnum.DERIVEDSTRING));
			for (FlexTypeAttribute att : sortedAttributes)
			{
				deriveString(flexTyped, att);
			}
		}
		LCSPluginManager.handleEvent((WTObject)flexTyped, "POST_DERIVE");
		// Checked again rather than reused, because the pre-derive plugins may have persisted the
		// object.
		if (!PersistenceHelper.isPersistent((Persistable)flexTyped)) 
		{
			LCSPluginManager.handleEvent((WTObject)flexTyped, "POST_CREATE_DERIVE");
		} 
		else 
		{
			LCSPluginManager.handleEvent((WTObject)flexTyped, "POST_UPDATE_DERIVE");
		}
		
	}
	
	/**
	 * Derives each element in list order. An exception stops the loop, leaving earlier elements
	 * derived and later ones untouched.
	 */
	public static <T extends FlexTyped> void deriveFlexTypeValues(List<T> flexTyped, boolean deriveStrings) throws WTException 
	{	
		for (T typed: flexTyped) {
			deriveFlexTypeValues(typed, deriveStrings);
		}
	}

	/**
	 * Throws LCSException(mustBeUnique_MSG) when another object already holds the value of any
	 * unique attribute. Products and SKUs are checked only when they have no version identifier or
	 * are at version "A". Every other type is checked each time.
	 */
	public static void runUniquenessCheck(FlexTyped flexTyped) throws WTException
	{
		FlexType type = flexTyped.getFlexType();
		if (type == null) return;
		
		// Because && binds tighter than ||, objects other than products and SKUs pass on the first
		// test and are never cast to Versioned. For example, an LCSProduct at version "B" fails
		// all three tests and is not checked.
		if(!(flexTyped instanceof LCSProduct) && !(flexTyped instanceof LCSSKU) || ((Versioned)flexTyped).getVersionIdentifier() == null || "A".equals(((Versioned)flexTyped).getVersionIdentifier().getValue())) {
			//Dropped and expired points of measure are skipped here,
			//so this check does not result in an incorrect error for them.
			if( (flexTyped instanceof LCSPointsOfMeasure) && ( ((LCSPointsOfMeasure)flexTyped).isDropped() || ((LCSPointsOfMeasure)flexTyped).getEffectOutDate() != null ) ){
				// Returns without checking any attribute for these points of measure.
				return;
			}
			// checks unique attributes of the type AND its supertypes
			Map<String, FlexTypeAttribute> usedAttributes = new HashMap<String, FlexTypeAttribute>();
			// Gathers unique attributes from the type and every ancestor, keyed by attribute key.
			// A key collected again from a supertype replaces the earlier entry.
			collectAllUniqueAttributes(type, flexTyped, usedAttributes);
			
			String value = null;
			for(FlexTypeAttribute att : usedAttributes.values())
			{
				if (!att.isAttUnique())
				{
					continue;
				}
				// Empty values are skipped, so any number of objects may leave a unique attribute
				// blank.
				value = att.getStringValue(flexTyped);
				if (!FormatHelper.hasContent(value))
				{
					continue;
				} 

				FlexTypeQueryStatement statement = getUniquenessCheckQuery (flexTyped, att, value);
				if (logger.isDebugEnabled()) 
				{
					logger.debug (statement);
				}

				SearchResults results = LCSQuery.runDirectQuery(statement);
				if (logger.isDebugEnabled()) 
				{
					logger.debug (results);
				}

				// A single matching row, other than this object or its master, is enough to reject
				// the save.
				if (results.getResultsFound() > 0)
				{
					Object[] objB = { att, value };
					throw new LCSException("com.calrinor.wc.resource.ExceptionRB","mustBeUnique_MSG", objB);
				}
			}
		}
	}
	
	// collects all unique atts of the type and ALL its supertypes
	private static void collectAllUniqueAttributes(FlexType type, FlexTyped flexTyped, Map<String, FlexTypeAttribute> uniquesAttribute) throws WTException {
		// Each level asks for the attributes that the object uses under that type. Recursion stops
		// at the root, where getTypeParent() is null.
		Collection<FlexTypeAttribute> usedAttributes = type.getAllAttributesUsedBy(flexTyped);
		
		for (FlexTypeAttribute att : usedAttributes)
			if (att.isAttUnique())
				uniquesAttribute.put(att.getAttKey(), att);
		
		if(type.getTypeParent() != null ) {
			collectAllUniqueAttributes(type.getTypeParent(), flexTyped, uniquesAttribute);
		}
	}

	/**
	 * Builds a query over the type of the attribute's owner that finds rows whose attribute equals
	 * the value while excluding the object itself. It returns null when the object has no flex
	 * type. Query plugins may replace the finished statement.
	 */
	protected static  FlexTypeQueryStatement getUniquenessCheckQuery (FlexTyped flexTyped, FlexTypeAttribute att, String value) throws WTException
	{
		FlexType type = flexTyped.getFlexType();
		if (type == null) return null;
		
		FlexTypeScopeDefinition typeDef = type.getFlexTypeScopeDefinition();
		String tableName = type.getTableUsed(flexTyped); 

		FlexTypeQueryStatement statement = new FlexTypeQueryStatement();
		statement.setType(att.getFlexTypeViaCache(),
						  typeDef.getScopeUsed(flexTyped),
						  typeDef.getLevelUsed(flexTyped), true, false);

		// Only the row id is needed, because the caller checks just how many rows were found.
		statement.appendSelectColumn(tableName,"idA2A2");
		statement.appendAndIfNeeded();
		statement.appendFlexCriteria(att.getAttKey(), value, "=", true);
		
		// exclude the object itself (by master for revision controlled objects)
		if (flexTyped instanceof RevisionControlled)
		{
			// A revision-controlled object is excluded by its master, so its own other versions
			// and iterations never count as duplicates. An unsaved master has nothing to exclude.
			RevisionControlled reved = (RevisionControlled) flexTyped;
			if (PersistenceHelper.isPersistent(reved.getMaster()))
			{
				statement.appendAndIfNeeded();
				statement.appendCriteria(new Criteria (tableName, "idA3masterReference", "?", "<>"),
										  new Long(FormatHelper.getNumericFromOid(FormatHelper.getObjectId((WTObject)reved.getMaster()))));
			}
			statement.appendAndIfNeeded();
			// Restricts the match to rows whose latestiterationInfo is 1, so older iterations
			// holding the same value are ignored.
			statement.appendCriteria(new Criteria (tableName, "latestiterationInfo", "1", "="));
		}
		else
		{
			WTObject obj = (WTObject) flexTyped;
			// A non-versioned object is excluded by its own id once it has been saved. A new
			// object has no row to exclude.
			if (PersistenceHelper.isPersistent(obj))
			{
				statement.appendAndIfNeeded();
				statement.appendCriteria(new Criteria (tableName, "idA2A2", "?", "<>"),
										  new Long(FormatHelper.getNumericFromOid(FormatHelper.getObjectId(obj))));
			}
		}
		
		Map <String, Object> params = new HashMap<String, Object>();
 		params.put (LCSLogic.FLEXTYPED, flexTyped);
 		params.put (LCSLogic.TABLENAME, tableName);
 		params.put (LCSLogic.FLEXATTRIBUTE, att);
 		// Plugins receive the object, its table name and the attribute, and may return an altered
 		// or different statement.
 		statement = LCSQueryPluginManager.handleEvent ("LCSLogic.runUniquenessCheck", statement, params);
		return statement;
	}

	/**
	 * Draws the next sequence number and sets it on the attribute as a Long. The sequence name
	 * from the attribute is used either as a database sequence name or as a class name, depending
	 * on DATA_STORE and USE_MODELED_SEQUENCES.
	 */
	public static void loadSequenceValue(FlexTyped flexTyped, FlexTypeAttribute att) throws WTException
	{
		Long seqVal = 0L;
		String sequenceName = att.getAttSequenceName();
		if (logger.isDebugEnabled())
		{
			logger.debug(CLASSNAME + ".loadSequenceValue: sequenceName = "+sequenceName);
		}
		
		try{
			// on Oracle without modeled sequences the sequence is read by name
			if("Oracle".equals(DATA_STORE) && !USE_MODELED_SEQUENCES )
			{
				// Only on Oracle with unmodeled sequences is the name passed through as a sequence
				// name. If DATA_STORE could not be read it is "", so the class-name path below is
				// taken.
				seqVal = new Long (Long.parseLong(PersistenceHelper.manager.getNextSequence(sequenceName)));  
			}
			else
			{
				// Here the sequence name must be a loadable class name. ClassNotFoundException is
				// rethrown as WTException. A result that is not a whole number throws
				// NumberFormatException, which is not caught.
				seqVal = new Long (Long.parseLong(PersistenceHelper.manager.getNextSequence(Class.forName(sequenceName))));
			}

		}catch(ClassNotFoundException cnfe){
			cnfe.printStackTrace();
			throw new WTException(cnfe);
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug(CLASSNAME + ".loadSequenceValue: int value  = "+seqVal);
		}
		try{ flexTyped.setValue(att.getAttKey(), seqVal); }catch(WTPropertyVetoException e){ e.printStackTrace(); throw new WTException(e); }

	}
	
	/**
	 * Resolves DEFAULT_ROOT_FOLDER_LOCATION + folderPath in the flex container and assigns the
	 * entry to that folder. A lookup or assignment failure is printed and swallowed, so callers
	 * are not told when the folder was not set.
	 */
	public static void assignFolder(String folderPath, FolderEntry obj) 
	{
		Folder folder=null;
		
		WTContainerRef containerRef = FlexContainerHelper.getFlexContainer();
		
		try 
		{
			folder = FolderHelper.service.getFolder(DEFAULT_ROOT_FOLDER_LOCATION + folderPath, containerRef);
			FolderHelper.assignLocation(obj, folder);
		} 
		catch (WTException e) 
		{
			e.printStackTrace();
			folder = null;
		}
		
	}

	/**
	 * Uses display values (stored=false) for the formula inputs and writes the result back to the
	 * attribute itself.
	 */
	public static void deriveString(FlexTyped flexTyped, FlexTypeAttribute att) throws WTException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(CLASSNAME + ".deriveString: key = "+att.getAttKey());
	    }
		String value = getDerivedString(flexTyped, att);
		try{ flexTyped.setValue(att.getAttKey(), value); }catch(WTPropertyVetoException e){ e.printStackTrace(); throw new WTException(e); }
	}
	
	/**
	 * Picks the attributes of the requested variable types, taking each type in the order given,
	 * and treats every other attribute's key as an input that is already available. For example, a
	 * float derived from a text attribute does not wait on that text attribute when numerics are
	 * sorted.
	 */
	public static Vector<FlexTypeAttribute> sortDerivedAttributes(Collection<FlexTypeAttribute> attributes, Collection<VariableType.VariableTypeEnum> variableTypeToSort) throws WTException
	{
		Collection<FlexTypeAttribute> attributeToSort = new ArrayList<FlexTypeAttribute>();
		
		for (VariableType.VariableTypeEnum variableType: variableTypeToSort)
		{
			attributeToSort.addAll(FlexTypeUtil.getAttsWithType(attributes, variableType.getName()));
		}
		
		Collection<FlexTypeAttribute> otherAttributes = new ArrayList<FlexTypeAttribute>(attributes);
		// What remains are the attributes of other types. Only their keys are needed, to strip
		// them from formula variables.
		otherAttributes.removeAll(attributeToSort);
		
		Collection<String> otherAttributeNames = new ArrayList<String>(otherAttributes.size());
		for(FlexTypeAttribute attribute : otherAttributes) {
			otherAttributeNames.add(attribute.getAttKey());
		}
		
		return sortDerivedAttributes2(attributeToSort, otherAttributeNames);
	}
	
	/**
	 * Orders derived attributes so that each follows every derived attribute its formula reads.
	 * Non-derived attributes only mark their keys as available and are not in the returned vector.
	 * For example, with C plain, B = C+1 and A = B*2, the result is [B, A]. Throws WTException
	 * when some attribute can never be placed, as in a cycle such as A = B, B = A.
	 */
	public static Vector<FlexTypeAttribute> sortDerivedAttributes2(Collection<FlexTypeAttribute> attributes, Collection<String> notDerivedAttributes) throws WTException
	{
		Vector<FlexTypeAttribute> sortedAtts = new Vector<FlexTypeAttribute>();
		//List of all processed attributes in formulas - these attributes are valid
		Collection<String> processedAtts = new ArrayList<String>();

		//List of all attributes that have derived atts that are waiting on ather atts to be processed first
		Map<FlexTypeAttribute, Collection<String>> derivedDepend = new HashMap<FlexTypeAttribute, Collection<String>>();


		for(FlexTypeAttribute att: attributes) {
			logger.debug("attKey:  " + att.getAttKey());
			if (!FormatHelper.hasContent(att.getAttDerivedFrom())){ //if att not derived, add to processed list
				processedAtts.add(att.getAttKey());
			}  else { //if derived, store att and list of other atts involved in derivation of that att
				String formula = att.getAttDerivedFrom();
				// A variable that names neither an attribute in this collection nor one in
				// notDerivedAttributes never becomes processed, so its attribute ends up in the
				// error below.
				Set<String> wtsAtts = JepHelper.getVariables(formula);
				//remove all atts that are not of the sorted types as they wont affect ordering
				wtsAtts.removeAll(notDerivedAttributes);

				//if it has no such atts, simply process it and add it to processed list
				if(wtsAtts.isEmpty()){
					processedAtts.add(att.getAttKey());
					sortedAtts.add(att);
				} else { //otherwise store as an att that is derived and waiting on other atts to process first
					derivedDepend.put(att, wtsAtts);
				}
			}
		}
		logger.debug("Pulled out all non-derived attributes.  Now processing these attributes:  " + derivedDepend.keySet());

		//Rules Fail safe.  If a set of atts have a loop between them, the rules will not be able to be processed
		int loopCheck = derivedDepend.size(); //size of att depends map when we enter the loop
		// Each pass places at least one waiting attribute unless the rest depend on each other in
		// a cycle. Allowing size+1 passes therefore covers the longest chain, where each pass
		// frees only one attribute, and still ends when a cycle exists.
		while(!derivedDepend.isEmpty() && loopCheck > -1) //continue till we used all atts in rules or bad rules were passed
		{
			Iterator<FlexTypeAttribute> derivedIt = derivedDepend.keySet().iterator();
			while(derivedIt.hasNext()){ //loop through all rules that are derived but have other attributes in a formula
				FlexTypeAttribute att = derivedIt.next();
				logger.debug("Checking att:  " + att.getAttKey());

				//If we have processed all atts involved in rule then add the att to our sorted list
				if(processedAtts.containsAll(derivedDepend.get(att))){
					logger.debug("Adding to sorted List:  " + att.getAttKey());
					sortedAtts.add(att);
					processedAtts.add(att.getAttKey());
					// Removing through the iterator keeps the loop valid while the map shrinks.
					derivedIt.remove();  //Since formula is in list, no longer needs to be in MAP
				}
			}
			loopCheck--; //decrement loop size each time(ALlows a rule to be dependant on all others)
		}

		if(!derivedDepend.isEmpty()){
			// The map is non-empty only when attributes were given, so the collection has a first
			// element to name the type.
			String typeName = attributes.iterator().next().getFlexTypeViaCache().getFullName(true);
			throw new WTException("There was a problem determining the numeric attribute deriving order for this type:  " +
					typeName + ".  These attributes could be the problem:  " + derivedDepend.toString());
		}

		logger.debug("----sortedAtts:  " + sortedAtts);
		return sortedAtts;
	}
	
	// Values come from getLogicalValue() for cost sheets, season product links and SKUs,
	// otherwise from the attribute. Missing numeric values are treated as zero.
	public static void deriveNumeric(FlexTyped flexTyped, FlexTypeAttribute att) throws WTException
	{
		// The formula variables are attribute keys. Each is resolved against the object before the
		// formula is parsed and evaluated.
		String formula = att.getAttDerivedFrom();
		
		Set<String> variables = JepHelper.getVariables(formula);

		logger.debug("deriveNumeric():  " + att.getAttKey());

		FlexType type = flexTyped.getFlexType();
		try
		{
			Object obj;
			Jep jep = LWCFormula.getLWCFormulaJep();
			for (String variable : variables)
			{
				obj = null;
				
				if(flexTyped instanceof LCSCostSheet){
					LCSCostSheet sheet = (LCSCostSheet)flexTyped;
					// Cost sheets, season product links and SKUs resolve variables through
					// getLogicalValue instead of reading the attribute directly.
					obj = sheet.getLogicalValue(variable);
					} else if(flexTyped instanceof LCSSeasonProductLink) {
					LCSSeasonProductLink link = (LCSSeasonProductLink)flexTyped;
					obj = link.getLogicalValue(variable);
				} else if(flexTyped instanceof LCSSKU) {
					LCSSKU sku = (LCSSKU)flexTyped;
					obj = sku.getLogicalValue(variable);
				} else {
					obj = type.getAttribute(variable).getValue(flexTyped);
				}
				
				// A missing value of a numeric attribute becomes 0, so with price empty the
				// formula "price*2" yields 0 instead of failing.
				if(obj == null && type.getAttribute(variable).isNumericDatatype()){ obj = new Float(0); }  // setting missing numeric values to zero
				
				// Other numbers, including the zero above, become FloatingPoint values using the
				// decimal figures of the attribute being derived, not those of the variable. Long
				// values are passed through unchanged.
				if( obj instanceof Number && !(obj instanceof Long) ){  // making any float or double into FloatingPoint for extra accuracy during equation
					obj = new FloatingPoint( ((Number)obj).doubleValue(), att.getAttDecimalFigures());
				}
				jep.addVariable(variable, obj);
			}
			
			jep.parse(formula);
			
			Object value = jep.evaluate();
			
			Double dv = null;
			// A result that is not a Number, such as a string, leaves dv null and is reported as a
			// derivation error.
			if(value instanceof Number){
				dv = ((Number)value).doubleValue();
			}

			// A NaN or infinite result, and an ArithmeticException below, both raise
			// errorDerivingNumeric_MSG naming the attribute, and nothing is set.
			if(dv == null || Double.isNaN(dv.doubleValue())||Double.isInfinite(dv.doubleValue())){
				Object[] objB = {att};
				throw new LCSException("com.calrinor.wc.resource.ExceptionRB","errorDerivingNumeric_MSG", objB);
			}

			// Stored as a Double whichever numeric type the attribute has.
			flexTyped.setValue(att.getAttKey(), dv);
		}
		catch (ArithmeticException ee){
			Object[] objB = {att};
			throw new LCSException("com.calrinor.wc.resource.ExceptionRB","errorDerivingNumeric_MSG", objB);
		}
		catch (EvaluationException ee){
			throw new WTException(ee);
		}catch (ParseException pe){
			throw new WTException(pe);
		}catch(WTPropertyVetoException pve){
			throw new WTException(pve);
		}catch (JepException je){
			throw new WTException(je);
		}
	}
	
	public static String getDerivedString(FlexTyped flexTyped, FlexTypeAttribute att) throws WTException
	{
		return getDerivedString(flexTyped, att, false);
	}
	
	/**
	 * Evaluates the derived-string formula with every variable bound as a String. With
	 * stored=false the inputs are display values, otherwise raw stored values. "<br>" in the
	 * result becomes a space, the result is trimmed, and a null result gives "".
	 */
	public static String getDerivedString(FlexTyped flexTyped, FlexTypeAttribute att, boolean stored) throws WTException
	{
		String formula = att.getAttDerivedFrom();
		Set<String> variables = JepHelper.getVariables(formula);
		logger.debug("getDerivedString():  " + att.getAttKey());

		FlexType type = flexTyped.getFlexType();
		try{
			Jep jep = LWCFormula.getLWCFormulaJep();
			for (String variable : variables){

				String display = "";

				if(flexTyped instanceof LCSCostSheet){
					LCSCostSheet sheet = (LCSCostSheet)flexTyped;
					Object object = sheet.getLogicalValue(variable);
					if(object instanceof RevisionControlled){
						// A revision-controlled value is replaced by its numeric version id string
						// before the display conversion below.
						display = FormatHelper.getNumericVersionIdFromObject( (RevisionControlled) object);
					}else{
						// Concatenation turns a null value into the text "null", which is then
						// passed on as the input.
						display = object + "";
					}
					if(!stored){
						// The text is converted to what the attribute shows on screen, using the
						// object's type for the lookup.
						display = type.getAttribute(variable).getDisplayValue(display);
					}
				} else if(flexTyped instanceof LCSSeasonProductLink){
					LCSSeasonProductLink link = (LCSSeasonProductLink)flexTyped;
					Object object = link.getLogicalValue(variable);
					if(object instanceof RevisionControlled){
						display = FormatHelper.getNumericVersionIdFromObject( (RevisionControlled) object);
					}else{
						display = object + "";
					}
					if(!stored){
						display = type.getAttribute(variable).getDisplayValue(display);
					}
				} else if(flexTyped instanceof LCSSKU){
					LCSSKU sku = (LCSSKU)flexTyped;
					Object object = sku.getLogicalValue(variable);
					if(object instanceof RevisionControlled){
						display = FormatHelper.getNumericVersionIdFromObject( (RevisionControlled) object);
					}else{
						display = object + "";
					}
					if(!stored){
						display = type.getAttribute(variable).getDisplayValue(display);
					}
				}else{
					FlexTypeAttribute forumlaAtt = type.getAttribute(variable);
					if(forumlaAtt.getVariableTypeEnum().equals(VariableType.VariableTypeEnum.URL)){
						// URL attributes always use their string value, whether or not stored is
						// set.
						display = forumlaAtt.getStringValue(flexTyped);
					}else if (stored){
						// The raw value as text, so a null value becomes "null".
						display = type.getAttribute(variable).getValue(flexTyped) + "";
					}else{
						display = forumlaAtt.getDisplayValue(flexTyped);
					}
				}
				jep.addVariable(variable, display);
			}

			jep.parse(formula);

			Object value = jep.evaluate();
			String retVal = "";
			if(value != null){
				retVal = value.toString();
				if(FormatHelper.hasContent(retVal)){
					// For example, "Red<br>Large" becomes "Red Large". A value whose string is
					// blank is left for trim() to reduce.
					retVal = FormatHelper.replaceString(retVal, "<br>", " ");
				}
			}
			
			return retVal.trim(); 
		}catch (JepException e){
			throw new WTException(e);
		}
	}

	/**
	 * Only new objects get a lifecycle. The name comes from the type, falls back to "Default" when
	 * blank and is forced to "Default" for placeholder SKUs. The template is looked up in the
	 * organization container, and "Default" is tried again when the named one is not found.
	 */
	protected static void setLifecycle(FlexTyped flexTyped) throws WTException
	{
		FlexType type = flexTyped.getFlexType();

		if(PersistenceHelper.isPersistent( (Persistable)flexTyped)) {
		   return;
		}
		
		String lifecycleName = type.getAssignedLifecycleName();
		if(!FormatHelper.hasContent(lifecycleName)) {
			lifecycleName = "Default";
		}

		//placeholders should always be created with the default lifecycle
		if (flexTyped instanceof LCSSKU){
			LCSSKU sku = (LCSSKU) flexTyped;
			if (sku.isPlaceholder()){
				lifecycleName = "Default";
			}
		}

		// The organization is looked up by name through the exchange container's directory
		// provider, and its container is where lifecycle templates are searched.
		WTContainerRef exchangeRef = WTContainerHelper.service.getExchangeRef();
		ExchangeContainer container = (ExchangeContainer)exchangeRef.getObject();
		DirectoryContextProvider dcp = container.getContextProvider();
		WTOrganization org =
					OrganizationServicesHelper.manager.getOrganization(FlexContainerHelper.getOrganizationContainerName(),dcp);
		WTContainerRef containerRef = WTContainerHelper.service.getOrgContainerRef(org);

		LifeCycleTemplate template = LifeCycleHelper.service.getLifeCycleTemplate (lifecycleName, containerRef);
		if(template == null )
			template = LifeCycleHelper.service.getLifeCycleTemplate ("Default", containerRef);

		// The latest iteration of the template is used, so edits made to it after it was found
		// still apply.
		template = (LifeCycleTemplate) VersionControlHelper.getLatestIteration ((Iterated)template, false);
		
		try{ LifeCycleHelper.setLifeCycle ( (LifeCycleManaged)flexTyped, template ); }catch(WTPropertyVetoException e){ e.printStackTrace(); throw new WTException(e); }

	}
	

	/**
	 * Assigns a team template only to new objects whose lifecycle is not basic and whose type
	 * names a team. The first enabled template whose name matches the type's team name, ignoring
	 * case, is used. When none matches, no team is set and nothing is reported.
	 */
	private static void setTeam(FlexTyped flexTyped) throws WTException
	{	
		FlexType type = flexTyped.getFlexType();
		
		if(PersistenceHelper.isPersistent( (Persistable)flexTyped) ) {
			LCSLog.debug("already persistent will not attempt to set team, returning");
			return;
		}		
		
		if(flexTyped instanceof wt.lifecycle.LifeCycleManaged && ((wt.lifecycle.LifeCycleManaged)flexTyped).isLifeCycleBasic()) {
			LCSLog.debug("FlexTyped object is BASIC lifecycle managed and therefore doesn't use a team template, returning");
			return;
		}
		
		String teamName = type.getAssignedTeamName();
		if(!FormatHelper.hasContent(teamName)){ 
			LCSLog.debug("No teamName assigned to type in Type Manager, returning");
			return; 
		}
		
		// Team templates are searched in the flex container, not in the organization container
		// used for lifecycles.
		Vector<?> teams = TeamHelper.service.findTeamTemplates(FlexContainerHelper.getFlexContainer());
		TeamTemplate ttemp = null;
		
		for(int i=0; i < teams.size(); i++){
			TeamTemplateReference tref = (TeamTemplateReference) teams.elementAt(i);
			ttemp = tref.getObject();
			// A disabled template is skipped even when its name matches, so a later enabled one
			// with the same name can still be chosen.
			if(ttemp.isEnabled() && tref.getName().equalsIgnoreCase(teamName)){
				try{ TeamHelper.setTeamTemplate((TeamManaged)flexTyped, ttemp); }catch(WTPropertyVetoException e){  e.printStackTrace(); throw new WTException(e); }
				break;
			}
		}
	}
	
	/**
	 * A direct server-side insert that runs no plugin events, derivation or uniqueness check.
	 */
	protected void insert(Persistable persistable) throws WTException 
	{
		PersistenceServerHelper.manager.insert(persistable);
	}

	/**
	 * Resolves an object id string through ReferenceFactory and returns the referenced object.
	 */
	protected Object findByOid(String oid) throws WTException
	{
		LCSLog.debug(CLASSNAME + ".findByOid: " + oid);
		ReferenceFactory refFactory = new ReferenceFactory();
		WTReference ref = refFactory.getReference(oid);
		return (Object) ref.getObject();
	}

	public void debug(String s)
	{
		LCSLog.debug(s);
	}

	@Deprecated
	public abstract void delete(Persistable persistable) throws WTException;

	public abstract Persistable save(Persistable persistable) throws WTException;

	/**
	 * Saves each element through the subclass's save() and collects what it returns. The HashSet
	 * keeps no order and merges results that are equal. An exception stops the loop after earlier
	 * saves have been done.
	 */
	public <T extends Persistable> Set<T> saveAll(Set<T> persistables) throws WTException {
		Set<T> all_saved = new HashSet<T>();

		for (T persistable: persistables) {
			T saved = (T)this.save(persistable);
			all_saved.add(saved);
		}
		
		return all_saved;
	}

	/**
	 * Deletes in a fixed order: related change events, PRE_DELETE, owned MOA rows, the object
	 * itself, POST_DELETE and finally removal from favorites. The MOA rows go before the owner,
	 * and each goes through this same method with its own events.
	 */
	public static void deleteObject(WTObject obj) throws WTException
	{
		changeAuditLogic.deleteRelatedChangeEvent(obj);
		LCSPluginManager.handleEvent(obj, "PRE_DELETE");

		deleteMOAObjects(obj);

		PersistenceHelper.manager.delete(obj);

		LCSPluginManager.handleEvent(obj, "POST_DELETE");
		favoriteObjectLogic.removeObject(obj, true);
	}

	private static void deleteMOAObjects(WTObject obj) throws WTException
	{
		// Finds the MOA rows owned by obj. Each row is deleted through deleteObject, so rows owned
		// by those rows are removed as well.
		PreparedQueryStatement statement = LCSMOAObjectQuery.findMOACollectionDataQuery(obj, null, "", false);
		Collection<WTObject> moaRows = LCSQuery.getObjectsFromResults(statement, "OR:com.calrinor.wc.moa.LCSMOAObject:", "LCSMOAOBJECT.IDA2A2");
		Iterator<WTObject> i = moaRows.iterator();
		
		while(i.hasNext())
		{
			WTObject row = i.next();
			deleteObject(row);
		}
	}

	public static void deleteMOAObjectsForAttribute(FlexTypeAttribute att) throws WTException
	{
		// Same as deleteMOAObjects, but covering every MOA row stored for this attribute.
		PreparedQueryStatement statement = LCSMOAObjectQuery.findMOACollectionDataQuery(att);
		Collection<WTObject> moaRows = LCSQuery.getObjectsFromResults(statement, "OR:com.calrinor.wc.moa.LCSMOAObject:", "LCSMOAOBJECT.IDA2A2");
		Iterator<WTObject> i = moaRows.iterator();
		
		while(i.hasNext())
		{
			WTObject row = i.next();
			deleteObject(row);
		}
	}
	
	/**
	 * On the server this does a direct remove, without the change-event, plugin, MOA-row and
	 * favorite steps of deleteObject. Off the server it falls back to deleteObject.
	 */
	public static void remove(WTObject obj) throws WTException 
	{
		if (!SERVER)
		{
		   //This allows non-server versions to be used in full service mode
		   deleteObject(obj);
		   return;
		}
		PersistenceServerHelper.manager.remove(obj);
	}
	
	/**
	 * Sets each key to its value in map order. The first failure stops the loop, leaving earlier
	 * values set, and is rethrown as WTException carrying only the message.
	 */
	public FlexTyped setValues(FlexTyped typed, Map<String,Object> values) throws WTException 
	{
		try {
			for (String att : values.keySet()) {
				typed.setValue(att,values.get(att));
			}
			return typed;
		} catch (Exception e) {
			e.printStackTrace();
			throw new WTException ("Error setting values for attributes..." + e.getLocalizedMessage());
		}
	}
	
	//Base method thats a stub.
	public void bulkUpdate(Hashtable<?,?> newData, String objectClass) throws WTException 
	{
	}
	
	/**
	 * Each key of newData is an id suffix, so objectClass + key gives the object id, for example
	 * "OR:com.calrinor.wc.moa.LCSMOAObject:" + "123". The FlexObject row under that key is
	 * applied, values are derived and the object is persisted. A failure stops the loop, but
	 * objects already persisted stay saved.
	 */
	public void bulkUpdate(Hashtable<String,Object> newData, String objectClass, String scope, String level) throws WTException 
	{
			FlexObject data = null;
			FlexTyped flexTyped = null;
			FlexType type = null;
			for (String key : newData.keySet()) 
			{
				String oid = objectClass + key;

				data = (FlexObject) newData.get(key);

				flexTyped = (FlexTyped) LCSQuery.findObjectById(oid);
								try{
									type = flexTyped.getFlexType();
									// Only attributes of the given scope and level are read from
									// the row.
									setObjectStateFromData(flexTyped, type.getAllAttributes(scope, level), data);
									//NOTE: Standard bulkUpdate does NOT fire bulkUpdate events.
									deriveFlexTypeValues(flexTyped);

								}catch(java.text.ParseException pe){
									throw new WTException(pe);
								}

				// Persisted with plugins enabled, although no bulk-update-specific events are
				// fired.
				persist((WTObject) flexTyped);
			}
	}
	
	public static void setObjectStateFromData(FlexTyped flexTyped, Collection<FlexTypeAttribute> attributes, FlexObject data) throws WTException, java.text.ParseException
	{
		setObjectStateFromData(flexTyped, attributes, data, false);
	}

	/**
	 * Copies values from one bulk-edit row onto the object, parsing numbers and dates with the
	 * row's requestLocale, or US when none is given. Blank cells leave attributes unchanged. The
	 * CLEAR_CELL_VALUE marker clears them. One class-specific image or active field is then
	 * copied.
	 */
	public static void setObjectStateFromData(FlexTyped flexTyped, Collection<FlexTypeAttribute> attributes, FlexObject data, boolean allowEmptyValue) throws WTException, java.text.ParseException
	{
		if(logger.isDebugEnabled()){
			boolean ismethodserver = WTContext.getContext().isGlobalContext();
   			TimeZone wtTimeZone = WTContext.getContext().getTimeZone();
   			TimeZone javaDefaultTimeZone = TimeZone.getDefault();
   			logger.debug("LCSLogic.persistable: is called by service:"+ismethodserver);
    		logger.debug("LCSLogic.persistable: WTContext Time Zone:"+wtTimeZone);
    		logger.debug("LCSLogic.persistable: java default Time Zone:"+javaDefaultTimeZone);
		}
		Locale _locale = Locale.US;
		if (FormatHelper.hasContent((String)data.get("requestLocale")) )
		{
			_locale = LocaleUtilities.makeLocale((String)data.get("requestLocale"));
		}
		boolean hasPlaceholder = false;
		// Only product-scope, product-level objects are checked for placeholders, and any season
		// link with a placeholder is enough to lock their mapped attributes.
		if (USE_PLACEHOLDERS && "PRODUCT".equals(flexTyped.getFlexType().getFlexTypeScopeDefinition().getScopeUsed(flexTyped)) &&
								"PRODUCT".equals(flexTyped.getFlexType().getFlexTypeScopeDefinition().getLevelUsed(flexTyped))) {
			Collection spls = new PlaceholderQuery().findSPLsWithPlaceholder(FormatHelper.getVersionId((RevisionControlled)flexTyped));
			if(spls != null && !spls.isEmpty()){
				hasPlaceholder = true;
			}
		}
		
		FlexType type = flexTyped.getFlexType();
			Iterator attsIter = attributes.iterator();
			try{
					while (attsIter.hasNext()) 
					{
					  FlexTypeAttribute att = (FlexTypeAttribute) attsIter.next();
					  String newVal = getValueForAttribute(att, data);
					  Object value = newVal;

					  // Only cells with content, where "0" counts, are applied. An attribute whose
					  // cell is absent keeps its current value.
					  if (FormatHelper.hasContentAllowZero(newVal)) 
					  {
						  // A mapped attribute is rejected for any non-blank cell, including the
						  // clear marker.
						  if (hasPlaceholder && FlexTypeCache.isMappedAttribute(type, att)) {
							Object[] objB = { att };
							throw new LCSException("com.calrinor.wc.resource.ExceptionRB",
									"didNotUpdateObjectBecauseMappedAttribute_MSG", objB);

						  }
						  // The clear marker sets null, but is refused for required attributes.
						  if (newVal.equalsIgnoreCase(CLEAR_CELL_VALUE))
						  {
							  value = null;
							  if (att.isAttRequired()) {
									Object[] objB = { att };
									throw new LCSException("com.calrinor.wc.resource.FlexTypeRB",
											"requiredValueError_ALRT", objB);
							  }
						   }
						   if (att.getVariableTypeEnum().equals(VariableType.VariableTypeEnum.COMPOSITE))
						   {  newVal = FormatHelper.parseComposite(newVal,_locale);
						      value = newVal;
					       }
						   else if ((att.getAttVariableType().equals("text") || att.getAttVariableType().equals("textArea"))
								&& LCSMeasurementsQuery.NULL_VALUE_PLACEHOLDER.equals(newVal)) {
						    	   newVal = null;
						    	   value = newVal;
						   }
						   // Parsed with the row's locale. For example, "1.234,5" with a German
						   // locale and "1,234.5" with US both give 1234.5. An unparsable number
						   // throws java.text.ParseException to the caller.
						   if ((att.getVariableTypeEnum().equals(VariableType.VariableTypeEnum.FLOAT) || att.getVariableTypeEnum().equals(VariableType.VariableTypeEnum.CURRENCY)) && !newVal.equalsIgnoreCase(CLEAR_CELL_VALUE)) 
						   {   value = new Double(NumberFormat.getNumberInstance(_locale).parse(newVal).doubleValue());							
				           }
						
						   if ( att.getVariableTypeEnum().equals(VariableType.VariableTypeEnum.DATE) && !newVal.equalsIgnoreCase(CLEAR_CELL_VALUE) ) 
						   {
							   try
							   {
								   if (FormatHelper.hasContent(newVal))
								   {
									   // Parsed with the localized date-only format from the
									   // resource bundle in the JVM default time zone. The
									   // Timestamp is then turned back into a plain Date through
									   // the Calendar.
									   Date d = new Timestamp(FormatHelper.parseDate(newVal, WTMessage.getLocalizedMessage("com.calrinor.wc.resource.DateTimeFormatRB", "EXPLORER_STANDARD_DATE_ONLY_FORMAT", RB.objA, _locale), TimeZone.getDefault()).getTime());
									   Calendar c = Calendar.getInstance();
									   c.setTime(d);
		
									   value = c.getTime();
								   }
								  
							   }
							   catch (java.text.ParseException e) 
							   {
									e.printStackTrace();
									throw new WTException(e, CLASSNAME+".ParseException in setObjectStateFromData");
							   }
						   } 
						     // Every attribute with a non-blank cell is set here, with value as
						     // converted above, or left as the cell text for types not converted.
						     flexTyped.setValue(att.getAttKey(), value);
					  }
				  }
				  // After the attributes, at most one branch runs, chosen by class or type class.
				  // It copies the image or thumbnail field, using an exact match on the clear
				  // marker to set "".
				  if(((Object)flexTyped).getClass().getName().equals("com.calrinor.wc.placeholder.Placeholder")){
					  if(FormatHelper.hasContentAllowZero(data.getString("primaryImageURL"))){
						  if(CLEAR_CELL_VALUE.equals(data.getString("primaryImageURL"))){
							  ((Placeholder)flexTyped).setPrimaryImageURL("");
						  }else{
							  ((Placeholder)flexTyped).setPrimaryImageURL(data.getString("primaryImageURL"));
						  }
					  }
				  }else if(flexTyped.getFlexType().getTypeClass().equals("com.calrinor.wc.product.LCSProduct")){
					  if(FormatHelper.hasContentAllowZero(data.getString("partPrimaryImageURL"))){
						  if(CLEAR_CELL_VALUE.equals(data.getString("partPrimaryImageURL"))){
							  ((LCSPart)flexTyped).setPartPrimaryImageURL("");
						  }else{
							  ((LCSPart)flexTyped).setPartPrimaryImageURL(data.getString("partPrimaryImageURL"));
						  }
					  }
				  }else if(flexTyped.getFlexType().getTypeClass().equals("com.calrinor.wc.material.LCSMaterial")){
					  if(FormatHelper.hasContentAllowZero(data.getString("primaryImageURL"))){
						  if(CLEAR_CELL_VALUE.equals(data.getString("primaryImageURL"))){
							  ((LCSMaterial)flexTyped).setPrimaryImageURL("");
						  }else{
							  ((LCSMaterial)flexTyped).setPrimaryImageURL(data.getString("primaryImageURL"));
						  }
					  }
				  }else if(flexTyped.getFlexType().getTypeClass().equals("com.calrinor.wc.document.LCSDocument") || flexTyped.getFlexType().getTypeClass().equals("com.calrinor.wc.document.LCSImage")){
					  if(FormatHelper.hasContentAllowZero(data.getString("thumbnailLocation"))){
						  if(CLEAR_CELL_VALUE.equals(data.getString("thumbnailLocation"))){
							  ((LCSDocument)flexTyped).setThumbnailLocation("");
						  }else{
							  ((LCSDocument)flexTyped).setThumbnailLocation(data.getString("thumbnailLocation"));
						  }
					  }
				  }else if(flexTyped.getFlexType().getTypeClass().equals("com.calrinor.wc.color.LCSColor")){
					  if(FormatHelper.hasContentAllowZero(data.getString("thumbnail"))){
						  if(CLEAR_CELL_VALUE.equals(data.getString("thumbnail"))){
							  ((LCSColor)flexTyped).setThumbnail("");
						  }else{
							  ((LCSColor)flexTyped).setThumbnail(data.getString("thumbnail"));
						  }
					  }
				  } else if (flexTyped instanceof SKUSizeSource) {

					// A non-blank "active" cell is trimmed and parsed, so any text other than
					// "true" in any case sets false. A blank cell leaves the flag alone.
					String val = data.getString("active");

					if(FormatHelper.hasContent(val)){
						boolean bool = Boolean.parseBoolean(val.trim());
						((SKUSizeSource) flexTyped).setActive(bool);
					}

				  } else if (flexTyped instanceof SKUSizeToSeason) {
					String val = data.getString("active");
					if(FormatHelper.hasContent(val)){
						boolean bool = Boolean.parseBoolean(val.trim());
						((SKUSizeToSeason) flexTyped).setActive(bool);
					}
				  } else if (flexTyped instanceof SKUSize) {
					  String val = data.getString("active");
						if(FormatHelper.hasContent(val)){
							boolean bool = Boolean.parseBoolean(val.trim());
							((SKUSize) flexTyped).setActive(bool);
						}
				  }
			}
			catch (WTPropertyVetoException e) 
			{
				// A veto from any setter is rethrown as WTException, and values set before it stay
				// on the object.
				throw new WTException(e, CLASSNAME+".WTPV exception in bulkUpdateSKUs");	
			}
	}

	/**
	 * The row key is the upper-cased attribute key, with "DATESTRING" appended for date
	 * attributes. For example, "startDate" is read from "STARTDATEDATESTRING". When that cell is
	 * blank and the attribute is multi-level, "<KEY>_<level><suffix>" is tried for each level in
	 * order, such as "PRICE_PRODUCT". The first cell with content wins.
	 */
	private static String getValueForAttribute(FlexTypeAttribute att, FlexObject data)
	{
		String attkey = att.getAttKey().toUpperCase();

		String suffix = "";
		if(att.isDateDatatype()){
			suffix = "DATESTRING";
		}

		String newVal = data.getString(attkey + suffix);

		if (!FormatHelper.hasContentAllowZero(newVal))
		{
			FlexTypeScopeDefinition def = att.getAttFlexType().getFlexTypeScopeDefinition();
			boolean multiLevel = def.isAttributeMultiLevel(att);

			if (multiLevel)
			{
				Collection<?> levels = def.getLevels();
				if (levels != null && levels.size() > 0)
				{
					Iterator i = levels.iterator();
					String level = "";
					
					while (i.hasNext() && !FormatHelper.hasContentAllowZero(newVal))
					{
						level = (String)i.next();							
						newVal = data.getString(attkey + "_" + level + suffix);
					}
				}
			}
		}
		return(newVal);
	}

	/**
	 * With forceToDefaultVal, every default is first written unconditionally through the
	 * three-argument overload. In either case, any attribute still empty then gets its default.
	 * Date attributes default to now when DATE_DEFAULT_TO_CURRENT is "true", and otherwise to the
	 * default parsed as yyyy/MM/dd.
	 */
	public static void setFlexTypedDefaults(FlexTyped typed, String scope, String level, boolean forceToDefaultVal) throws WTException {
		if(forceToDefaultVal) {
			setFlexTypedDefaults(typed, scope, level);
		}

		FlexType type = typed.getFlexType();
		try{
			Iterator<FlexTypeAttribute> attributes = type.getAllAttributes(scope, level, true).iterator();
			FlexTypeAttribute att = null;
			Timestamp timeStamp = null;
			while(attributes.hasNext()){
				timeStamp = null;
				att = attributes.next();
				String varType = att.getAttVariableType();

				if("date".equals(varType)){						
					timeStamp = (Timestamp)typed.getValue(att.getAttKey());
					if(null == timeStamp || !FormatHelper.hasContent(timeStamp.toString()) ){
						if("true".equals(att.getAddtlParam("DATE_DEFAULT_TO_CURRENT"))){
							typed.setValue(att.getAttKey(), new Timestamp(System.currentTimeMillis()));
						}else{
							try{
								if(FormatHelper.hasContent(att.getAttDefaultValue())){
									// A default that does not parse as yyyy/MM/dd, such as
									// "2020-01-01", is ignored and the date stays empty.
									timeStamp = new Timestamp(WTStandardDateFormat.parse(att.getAttDefaultValue(), "yyyy/MM/dd").getTime());
									typed.setValue(att.getAttKey(),timeStamp);
								}
							}catch(java.text.ParseException e){/* bad default value in type manager - ignore it */ }
						}
					}
				}else if("text".equals(varType) || "textArea".equals(varType) || "choice".equals(varType) || "colorSelect".equals(varType)){
					// These text-like types count "0" as an existing value and keep it. The other
					// types below replace a value whose text has no content.
					if(typed.getValue(att.getAttKey()) ==  null || !FormatHelper.hasContentAllowZero(typed.getValue(att.getAttKey()).toString()) ){
						typed.setValue(att.getAttKey(),FormatHelper.format(att.getAttDefaultValue()));
					}
				}else{
					if(typed.getValue(att.getAttKey()) ==  null || !FormatHelper.hasContent(typed.getValue(att.getAttKey()).toString()) ){
						typed.setValue(att.getAttKey(),FormatHelper.format(att.getAttDefaultValue()));
					}
				}
			}
		} catch (WTPropertyVetoException wtpve) {
	  			throw new WTException(wtpve);
		}
	}

	/**
	 * Overwrites attributes with their defaults whatever their current values. Dates follow the
	 * same current-time or yyyy/MM/dd rule as above. Other types are set only when the formatted
	 * default has content, so an attribute with no default keeps its value.
	 */
	public static void setFlexTypedDefaults(FlexTyped typed, String scope, String level) throws WTException 
	{
		FlexType type = typed.getFlexType();
		try
		{			
			String stringValue = null;
			Timestamp timeStamp = null;
			for(FlexTypeAttribute att: type.getAllAttributes(scope, level, true)) {
				stringValue = null;
				timeStamp = null;
				// we special case the date attributes
				if("date".equals(att.getAttVariableType()) ){					
					if("true".equals(att.getAddtlParam("DATE_DEFAULT_TO_CURRENT"))){
						att.setValue(typed, new Timestamp(System.currentTimeMillis()));
					}else{
						try
						{
							if(FormatHelper.hasContent(att.getAttDefaultValue())){
								timeStamp = new Timestamp(WTStandardDateFormat.parse(att.getAttDefaultValue(), "yyyy/MM/dd").getTime());
								att.setValue(typed, timeStamp);
							}
						} 
						catch(java.text.ParseException e) 
						{/* bad default value in type manager - ignore it */ }
					}
				}else{
					stringValue = FormatHelper.format(att.getAttDefaultValue());
					if(FormatHelper.hasContent(stringValue)){
						// Set through the attribute rather than typed.setValue.
						att.setValue(typed, stringValue);
					}
				}
			}
		} catch (WTPropertyVetoException wtpve) {
  			throw new WTException(wtpve);
		}
	}
	/* If atts from the atts list are in fromTyped AND toTyped,
	 * copy their values from fromTyped to toTyped.
	 * */
	public static void syncAttributes(FlexTyped fromTyped, FlexTyped toTyped, Collection<String> atts) throws WTException
	{
		try {
			// A null or empty list copies nothing.
			if(atts == null || atts.size() < 1){
				return;
			}
			for(String att : atts){
				// Membership is tested with the upper-cased name, while the value is read and
				// written using the name exactly as given. Any exception is wrapped in
				// WTException.
				if(    fromTyped.getFlexType().getAttributeKeyList().contains(att.toUpperCase())
						&& toTyped.getFlexType().getAttributeKeyList().contains(att.toUpperCase())    ){
					toTyped.setValue(att, fromTyped.getValue(att));
				}
			}
		}catch(Exception e){
			throw new WTException(e);
		}
	}
	
	/**
	 * Must run before the object is deleted, while its rows can still be queried. The thumbnail
	 * and image paths are stored in the SessionContext under the object identifier, for
	 * postDeleteThumbnails to delete once the delete has gone through.
	 */
	public static void preDeleteThumbnails(WTObject obj) throws WTException
	{
		if(!(obj instanceof FlexTyped) || ((FlexTyped)obj).getFlexType() == null){
			return;
		}
		
		String tableName = ((FlexTyped)obj).getFlexType().getTableUsed((FlexTyped)obj);
		Vector<String> thumbnails = getObjectThumbnails(obj, tableName);
		Vector<String> images = getObjectImages(obj, tableName);
		thumbnails.addAll(images);
		// Nothing is stored when the object has no images, so postDeleteThumbnails then finds no
		// entry and returns.
		if((thumbnails != null) && (thumbnails.size() > 0))
		{
			SessionContext context = SessionContext.getContext();
			String key = obj.getPersistInfo().getObjectIdentifier().toString();
			context.put(key, thumbnails);
		}
	}
	
	/**
	 * Reads the class's thumbnail column for the supported classes, matching revision-controlled
	 * objects by branch identifier and others by idA2A2. Every matching row with a non-null column
	 * contributes its value. Other classes get an empty vector, so the caller's addAll still
	 * works.
	 */
	protected static Vector<String> getObjectThumbnails(WTObject obj, String tableName) throws WTException
	{
		Vector<String> thumbnails = null;
		
		if(obj instanceof LCSRevisionControlled || obj instanceof LCSPart || obj instanceof LCSDocument || obj instanceof Placeholder || obj instanceof LCSColor )
		{
			String columnName = getThumbnailColumnName(obj);
			
			PreparedQueryStatement statement = new PreparedQueryStatement();
			statement.appendFromTable(tableName);
			statement.appendSelectColumn(tableName,columnName);
			
			if(obj instanceof RevisionControlled)
			{
				long id = ((RevisionControlled)obj).getBranchIdentifier();
				String str = String.valueOf(id);
				statement.appendCriteria(new Criteria(tableName,"branchIditerationInfo",str,"="));
			}
			else
			{
				long id = obj.getPersistInfo().getObjectIdentifier().getId();
				String str = String.valueOf(id);
				statement.appendCriteria(new Criteria(tableName,"idA2A2",str,"="));
			}
			
			statement.appendAnd();
			// The empty value goes with the IS NOT NULL operator, so only rows with a thumbnail
			// are returned.
			statement.appendCriteria(new Criteria(tableName,columnName,"","IS NOT NULL"));
			
			Collection<?> results = LCSQuery.runDirectQuery(statement).getResults();
			thumbnails = new Vector<String>(results.size());
			Iterator<?> it = results.iterator();
			FlexObject entry = null;
			// Result rows are keyed as "TABLE.column", matching the select above.
			String key = tableName+"."+columnName;
			
			while(it.hasNext())
			{
				entry = (FlexObject)it.next();
				thumbnails.add(entry.getData(key));
			}
		}
		else
		{
			thumbnails = new Vector<String>();
		}
		return(thumbnails);
	}
	
	/**
	 * Runs one query per attribute whose variable type contains "image", ignoring case, reading
	 * that attribute's column for the object's level. Unlike thumbnails, blank values are dropped.
	 */
	protected static Vector<String> getObjectImages(WTObject obj, String tableName)throws WTException
	{
		Vector<String> images = new Vector<String>();
		FlexType flexType = ((FlexTyped)obj).getFlexType();
		Iterator attrs = flexType.getAllAttributesUsedBy((FlexTyped)obj).iterator();
		FlexTypeScopeDefinition scopeDef = ((FlexTyped)obj).getFlexType().getFlexTypeScopeDefinition();
		String level = null;
		
		if(scopeDef != null)
		{
			level = scopeDef.getLevelUsed((FlexTyped)obj);
		}
		
		while(attrs.hasNext())
		{
			FlexTypeAttribute attr = (FlexTypeAttribute)attrs.next();
			
			if(attr.getAttVariableType().toLowerCase().indexOf("image") == -1){
				continue;
			}
			
			// The column depends on the level, so the same attribute can map to different columns
			// at different levels.
			String columnName  = attr.getColumnName(level);
			
			PreparedQueryStatement statement = new PreparedQueryStatement();
			statement.appendFromTable(tableName);
			statement.appendSelectColumn(tableName,columnName);
			String idStr = null;
			String idColumn = null;

			if(obj instanceof RevisionControlled)
			{
				long id = ((RevisionControlled)obj).getBranchIdentifier();
				idStr = String.valueOf(id);
				idColumn = "branchIditerationInfo";
			}
			else
			{
				long id = obj.getPersistInfo().getObjectIdentifier().getId();
				idStr = String.valueOf(id);
				idColumn = "idA2A2";
			}

			statement.appendCriteria(new Criteria(tableName,idColumn,idStr,"="));			
			statement.appendAnd();
			statement.appendCriteria(new Criteria(tableName,columnName,"","IS NOT NULL"));
			
			Iterator results = LCSQuery.runDirectQuery(statement).getResults().iterator();
			String key = tableName+"."+columnName;
			
			while(results.hasNext())
			{
				FlexObject entry = (FlexObject)results.next();
				String image = entry.getData(key);
				if(FormatHelper.hasContent(image))
				{
					images.add(image);
				}
			}
		}

		return(images);
	}

	/**
	 * Tested in order, so a class matching LCSRevisionControlled is given primaryImageURL before
	 * the later checks. Other classes get null, but getObjectThumbnails only calls this for the
	 * listed classes.
	 */
	protected static String getThumbnailColumnName(WTObject obj)
	{
		if(obj instanceof LCSRevisionControlled || obj instanceof Placeholder)
		{
			return("primaryImageURL");
		}
		else if(obj instanceof LCSPart)
		{
			return("partPrimaryImageURL");
		}
		else if(obj instanceof LCSDocument)
		{
			return("thumbnailLocation");
		}
		else if(obj instanceof LCSColor)
		{
			return("thumbnail");
		}
		
		return(null);
	}

	/**
	 * Takes the paths stashed by preDeleteThumbnails and deletes each through LCSDocumentLogic.
	 * The entry is removed first, so a second call for the same object does nothing.
	 */
	public static void postDeleteThumbnails(WTObject obj) throws WTException 
	{
		if(!(obj instanceof FlexTyped))
		{
			return;
		}
		SessionContext context = SessionContext.getContext();
		String key = obj.getPersistInfo().getObjectIdentifier().toString();
		Vector thumbnails = (Vector)context.get(key);
		
		if(thumbnails == null)
		{
			return;
		}
		
		context.remove(key);
		int size = thumbnails.size();

		for(int i=0; i<size; i++)
		{
			String thumb = (String)thumbnails.elementAt(i);
			
			LCSDocumentLogic.deleteThumbnail(thumb);
		}
	}
	
	/**
	 * This is the equivilent method to a SaveAs() function.  The purpose is to copy a Versioned object (from) to a new Versioned object (to).  It
	 * is the following objects responsibility to return a new object for the 'to' parameter.  Any object that needs to use functionality from this
	 * method should override it and provide their specific functionality for what it means to revise an object
	 * 
	 * @param from the source object
	 * @param to the destination object
	 * @return the updated 'to' object
	 * @throws WTException
	 */
	public Versioned copyRevision(Versioned from, Versioned to) throws WTException
	{
		// The base class refuses to revise and names this class and the source object. Logic
		// classes that support revising override this method.
		Object[] objB = { CLASSNAME , from };
		throw new LCSException ("com.calrinor.wc.resource.ExceptionRB","cannotReviseObject_MSG", objB); 
	}

	/**
	 * Shared by every deleteObject call, for removing favorites and related change events.
	 */
	private static FavoriteObjectLogic favoriteObjectLogic = new FavoriteObjectLogic();
	private static ChangeAuditLogic changeAuditLogic = new ChangeAuditLogic();
	private static final Logger logger = LogR.getLogger(LCSLogic.class.getName());
		
		static {
			try {
				WTProperties wtproperties = WTProperties.getLocalProperties();
				// The static initializer runs after the field's "" initializer. A failure leaves
				// DATA_STORE as "", and loadSequenceValue then takes its class-name path.
				DATA_STORE = wtproperties.getProperty("wt.db.dataStore", "Oracle");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		

}
