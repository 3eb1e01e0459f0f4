/*
 * Maintains flex type behaviour on top of the platform's type model, starting with registering
 * validators, a synchronizer, an attribute filter, a base-definition event helper and a constraint
 * provider once all services have started. It also hooks attribute and type deletion events, where
 * pre-delete listeners gather data that post-delete listeners of the same deletion consume.
 * Deleted flex attributes lose their access rules, filters, views and, for multi-object kinds,
 * their MOA objects. For numeric columns, empty values in the type table and in any synchronized
 * type table are set to zero across the type and its flex descendants. Separate entry points run
 * the system setup routines, the pre-load one inside its own transaction.
 */
package com.calrinor.wc.flextype;

import com.calrinor.wc.db.Query;
import com.calrinor.wc.flextype.filters.FlexAttributeFilter;
import com.calrinor.wc.flextype.synchronize.FlexTypeSynchronizerHelper;
import com.calrinor.wc.flextype.validators.FlexBaseDefinitionEventHelper;
import com.calrinor.wc.flextype.validators.FlexDeprecatedTypeValidator;
import com.calrinor.wc.flextype.validators.FlexTypeValidatorHelper;
import com.calrinor.wc.flextype.validators.IntegerNumberConstraintProvider;
import com.calrinor.wc.util.setup.SystemSetup;
import com.calrinor.wc.util.setup.SystemSetupPostLoad;
import com.calrinor.wc.util.setup.SystemSetupPreLoad;
import com.lorlevik.core.lwc.common.layouts.LayoutComponentHandlerHelper;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.lwc.server.LWCFlexAttDefinition;
import com.lorlevik.core.lwc.server.LWCFlexTypeHelper;
import com.lorlevik.core.lwc.server.cache.ExternalConstraintProviderHelper;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.ManagerServiceFactory;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.StandardManagerServiceEvent;
import wt.type.DeletedAttInfo;
import wt.type.TypeModificationEvent;
import wt.util.WTException;

/**
 * Both instance fields carry data from a pre-delete listener to the post-delete listener of the
 * same deletion, so each pre listener must run before its post partner for that state to be
 * filled.
 */
public class StandardFlexTypeService
  extends StandardManager
  implements FlexTypeService, Serializable {
  private static final long serialVersionUID = 1;
  private static final String CLASSNAME = StandardFlexTypeService.class.getName();
  private static final Logger logger = LogR.getLogger(CLASSNAME);
  /**
   * Replaced by a new list on each attribute pre-delete event by DeleteAttsEventListener, then
   * read and reset to null by DeleteAttsPostEventListener; one field is shared by every event this
   * manager sees.
   */
  Collection<FlexTypeAttribute> attrsToDelete;
  /**
   * Keyed by the ATI of the attribute being deleted and filled only for synchronized numeric
   * attributes; the post numeric listener removes each entry when it uses it and again in its
   * finally block, so entries do not outlive their event.
   */
  private Map<AttributeTypeIdentifier, DeleteSyncAttInfo> syncAttributeInfoMap =
    Collections.synchronizedMap(new HashMap());

  @Deprecated
  public String getConceptualClassname() {
    return CLASSNAME;
  }

  /**
   * Builds the manager and calls initialize on it before returning it.
   */
  public static StandardFlexTypeService newStandardFlexTypeService()
    throws WTException {
    StandardFlexTypeService instance = new StandardFlexTypeService();
    instance.initialize();
    return instance;
  }

  /**
   * The helper registrations are put inside a listener keyed to ALL_SERVICES_STARTED, so they run
   * when that event fires, not during this method; the delete listeners, by contrast, are added at
   * once below.
   */
  protected void performStartupProcess() throws ManagerException {
    getManagerService().addEventListener(
      new ServiceEventListenerAdapter(CLASSNAME) {
        public void notifyVetoableEvent(Object event) throws WTException {
          new FlexTypeValidatorHelper().register();

          new FlexTypeSynchronizerHelper().register();

          new FlexDeprecatedTypeValidator().register();

          LayoutComponentHandlerHelper.registerAttributeFilter(new FlexAttributeFilter());

          FlexBaseDefinitionEventHelper.register();

          ExternalConstraintProviderHelper.register(
            IntegerNumberConstraintProvider.newIntegerNumberConstraintProvider());
        }
      }, StandardManagerServiceEvent.generateEventKey("ALL_SERVICES_STARTED"));

    addDeleteEventListeners();
  }

  /**
   * Adds five listeners: two on PRE_DELETE_ATT, two on POST_DELETE_ATT and one on PRE_DELETE_TYPE.
   * The service IDs given here must match those in removeDeleteEventListeners for removal to find
   * them.
   */
  public void addDeleteEventListeners() {
    ManagerService service = getManagerService();
    // When this manager has no ManagerService of its own, the default one from
    // ManagerServiceFactory is used instead.
    if (service == null)
      service = ManagerServiceFactory.getDefault();
    String preDeleteKey =
      TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.PRE_DELETE_ATT.name());
    service.addEventListener(new DeleteAttsEventListener("deleteAttsEventListener"),
                             preDeleteKey);
    service.addEventListener(new DeletePreNumericAttsEventListener("deletePreNumericAttsEventListener"),
                             preDeleteKey);
    String postDeleteKey =
      TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.POST_DELETE_ATT.name());
    service.addEventListener(new DeleteAttsPostEventListener("deleteAttsFromViewsFiltersEventListener"),
                             postDeleteKey);
    service.addEventListener(new DeletePostNumericAttsEventListener("deletePostNumericAttsEventListener"),
                             postDeleteKey);
    preDeleteKey =
        TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.PRE_DELETE_TYPE.name());
    service.addEventListener(new DeleteTypesEventListener("deleteTypesEventListener"), preDeleteKey);
  }

  /**
   * Removal passes freshly built listeners; each listener class overrides equals to compare its
   * class and service ID, which lets a new instance with the same ID stand for the one that was
   * registered.
   */
  public void removeDeleteEventListeners() {
    ManagerService service = getManagerService();
    if (service == null)
      service = ManagerServiceFactory.getDefault();
    String preDeleteKey =
      TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.PRE_DELETE_ATT.name());
    service.removeEventListener(new DeleteAttsEventListener("deleteAttsEventListener"),
                             preDeleteKey);
    service.removeEventListener(new DeletePreNumericAttsEventListener("deletePreNumericAttsEventListener"),
                             preDeleteKey);
    String postDeleteKey =
      TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.POST_DELETE_ATT.name());
    service.removeEventListener(new DeleteAttsPostEventListener("deleteAttsFromViewsFiltersEventListener"),
                             postDeleteKey);
    // The same POST_DELETE_ATT name gives the same key as postDeleteKey above.
    postDeleteKey =
        TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.POST_DELETE_ATT.name());
    service.removeEventListener(new DeletePostNumericAttsEventListener("deletePostNumericAttsEventListener"),
                             postDeleteKey);
    preDeleteKey =
        TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.PRE_DELETE_TYPE.name());
    service.removeEventListener(new DeleteTypesEventListener("deleteTypesEventListener"), preDeleteKey);
  }

  /**
   * Runs SystemSetupPreLoad inside a transaction it starts here; success commits, and a thrown
   * exception rolls the transaction back and is rethrown wrapped in a WTException.
   */
  public void systemSetupPreLoad() throws WTException {
    Transaction tr = null;
    try {
      tr = new Transaction();
      tr.start();
      SystemSetupPreLoad.doSystemSetup();
      tr.commit();
      // Clearing tr after the commit keeps the finally block from rolling back a transaction that
      // has already been committed.
      tr = null;
    } catch (Exception e) {
      if (tr != null) {
        tr.rollback();
        throw new WTException(e);
      }
    } finally {
      if (tr != null) {
        tr.rollback();
      }
    }
  }

  /**
   * No transaction is opened here; whatever SystemSetupPostLoad throws, checked or not, is
   * rethrown wrapped in a WTException.
   */
  public void systemSetupPostLoad() throws WTException {
    try {
      SystemSetupPostLoad.doSystemSetup();
    } catch (Exception e) {
      throw new WTException(e);
    }
  }

  /**
   * SystemSetup runs with no transaction started here, so tr stays null and the rollback branches
   * never run; any exception comes back wrapped in a WTException.
   */
  @Deprecated
  public void systemSetup() throws WTException {
    Transaction tr = null;
    try {
      SystemSetup.doSystemSetup();
    } catch (Exception e) {
      if (tr != null) {
        tr.rollback();
      }
      throw new WTException(e);
    } finally {
      if (tr != null) {
        tr.rollback();
      }
    }
  }

  /**
   * On attribute pre-delete, records for each synchronized numeric attribute the table, column and
   * branch IDs of its counterpart in the synchronized type, so the post numeric listener can zero
   * that column as well.
   */
  private class DeletePreNumericAttsEventListener extends ServiceEventListenerAdapter {
    public DeletePreNumericAttsEventListener(String serviceId) {
      super(serviceId);
    }

    public boolean equals(Object obj) {
      return (obj instanceof DeletePreNumericAttsEventListener) &&
             (getServiceId().equals(((DeletePreNumericAttsEventListener)obj).getServiceId()));
    }

    /**
     * Returns without work unless the event is a TypeModificationEvent whose target is a Map and
     * the named type is a flex type.
     */
    public void notifyVetoableEvent(Object event) throws WTException {
      if (!(event instanceof TypeModificationEvent))
        return;
      Object target = ((TypeModificationEvent)event).getEventTarget();
      if (!(target instanceof Map))
        return;
      Map targetMap = (Map)target;
      if (StandardFlexTypeService.logger.isDebugEnabled()) {
        StandardFlexTypeService.logger.debug("In DeletePreNumericAttsEventListener");
      }
      String typeName = (String)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.TYPE_NAME);

      TypeDefinitionReadView typeDef = TypeDefinitionHelper.getTypeDefView(typeName);
      if(!TypeDefinitionHelper.isFlexType(typeDef)){
        StandardFlexTypeService.logger.debug("Exiting DeletePreNumericAttsEventListener... attribute is being deleted in a NON-FLEX type: "+typeName);
        return;
      }

      AttributeTypeIdentifier ati = null;
      try{
        ArrayList<DeletedAttInfo> attInfos =(ArrayList)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.ATT_INFOS);

        for(DeletedAttInfo info : attInfos){
          AttributeDefinitionReadView attDefRedView = typeDef.getAttributeByName(info.getAttName());
          AttributeDefinitionHelper helper = new AttributeDefinitionHelper(attDefRedView);
          String databaseColumnName = attDefRedView.getDatabaseColumnsLabel();
          if (StandardFlexTypeService.logger.isDebugEnabled()) {
            StandardFlexTypeService.logger.debug("DeletePreNumericAttsEventListener - databaseColumnName of attribute that it is being deleted: " +
                                                 databaseColumnName);

          }
          // The test is on the upper-cased database column label, so a label containing ptc_dbl_
          // or ptc_lng_ in any case matches; attributes that are not synchronized never get an
          // entry.
          if (helper.isSynchronized() && (databaseColumnName.toUpperCase().contains("PTC_DBL_") || databaseColumnName.toUpperCase().contains("PTC_LNG_"))){
            TypeDefinitionReadView syncType = TypeDefinitionHelper.getSynchronizedAttributeType(typeDef);
            AttributeDefinitionReadView attDefRedViewSync = syncType.getAttributeByName(info.getAttName());
            // The "value" entry of the column allocations gives the synchronized attribute's
            // column, which introspection of the sync type's table class then turns into the
            // physical column name and base table name.
            String syncDatabaseColumnAllocation = (String) ((Map)attDefRedViewSync.getColumnAllocations()).get("value");

            ClassInfo syncClassinfo = WTIntrospector.getClassInfo(syncType.getTypeIdentifier().getTableClassName());
            ColumnDescriptor col = syncClassinfo.getDatabaseInfo().getBaseTableInfo().getColumnDescriptor(syncDatabaseColumnAllocation);
            String syncDatabaseColumnName=col.getColumnName();
            String syncTable =syncClassinfo.getDatabaseInfo().getBaseTableInfo().getTablename();

            // Covers the synchronized type and its flex descendants; these IDs become the IN list
            // of the later UPDATE on the sync table.
            ArrayList<Long> syncBranchIDs=getAllBranchIdsForTypeAndDescendants(syncType);

            DeleteSyncAttInfo syncAttInfo = new DeleteSyncAttInfo(syncDatabaseColumnName, syncTable, syncBranchIDs);

            ati = info.getAti();
            if (StandardFlexTypeService.logger.isDebugEnabled()) {
              StandardFlexTypeService.logger.debug("DeletePreNumericAttsEventListener - ATI of attribute that it is being deleted: " +
                                                   ati);
              StandardFlexTypeService.logger.debug("DeletePreNumericAttsEventListener - corresponding syncDatabaseColumnName of attribute that it is being deleted: " +
                                                   syncDatabaseColumnName);
              StandardFlexTypeService.logger.debug("DeletePreNumericAttsEventListener - corresponding syncTable of attribute that it is being deleted: " +
                                                   syncTable);

              StandardFlexTypeService.logger.debug("DeletePreNumericAttsEventListener - corresponding syncBranchIDs of attribute that it is being deleted: ");
              for (Long l : syncBranchIDs) {
                StandardFlexTypeService.logger.debug(l + "  ");
              }
            }

            // Keyed by the deleted attribute's ATI, which is the key the post numeric listener
            // removes with.
            syncAttributeInfoMap.put(ati, syncAttInfo);
          }
        }
      }catch (WTException e) {
        // Drops the entry for the ATI held in ati, which is the last one taken in the loop, then
        // rethrows the exception to the event caller.
        syncAttributeInfoMap.remove(ati);
        StandardFlexTypeService.logger.error("Exception in DeletePreNumericAttsEventListener");
        throw e;
      }
    }
  }

  /**
   * On attribute pre-delete, handles attributes whose definition class is LWCFlexAttDefinition and
   * which are valid on a flex type: their access rules are deleted and their FlexTypeAttribute
   * objects are queued in attrsToDelete for the post listener.
   */
  private class DeleteAttsEventListener extends ServiceEventListenerAdapter {
    public DeleteAttsEventListener(String serviceId) {
      super(serviceId);
    }

    public boolean equals(Object obj) {
      return (obj instanceof DeleteAttsEventListener) &&
             (getServiceId().equals(((DeleteAttsEventListener)obj).getServiceId()));
    }

    public void notifyVetoableEvent(Object event) throws WTException {
      if (!(event instanceof TypeModificationEvent))
        return;
      Object target = ((TypeModificationEvent)event).getEventTarget();
      if (!(target instanceof Map))
        return;
      Map targetMap = (Map)target;
      String typeName =
        (String)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.TYPE_NAME);
      FlexType flexType = null;

      ArrayList<DeletedAttInfo> attInfos =
        (ArrayList)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.ATT_INFOS);

      TypeDefinitionReadView typeDef =
        TypeDefinitionHelper.getTypeDefView(typeName);
      Collection<AttributeDefinitionReadView> allAtts =
        TypeDefinitionHelper.getAllValidAttributes(typeDef);
      // A new list for each event means attributes from an earlier deletion never carry into this
      // one.
      attrsToDelete = new ArrayList();
      for (DeletedAttInfo info : attInfos) {
        AttributeDefinitionReadView att =
          typeDef.getAttributeByName(info.getAttName());
        // Skips an attribute when the type is not flex, when the attribute is not among the type's
        // valid attributes, or when its definition class is not LWCFlexAttDefinition.
        if (!LWCFlexTypeHelper.isFlexType(typeDef) ||
            !allAtts.contains(att) ||
            !(LWCFlexAttDefinition.class.getName().equals(att.getAttDefClass())))
          continue;
        // The root flex type is looked up once, for the first matching attribute; if that lookup
        // fails the listener returns quietly, leaving attrsToDelete with what was gathered before.
        if (flexType == null) {
          try {
            flexType = FlexTypeCache.getFlexTypeRootByClass(typeName);
          } catch (WTException wte) {
            return;
          }
        }
        // For the first matching attribute the rules are queried against the root from the cache;
        // after the reassignment below, later attributes are queried against the modified type's
        // own FlexType.
        Collection<AttributeAccessRule> rules =
          FlexTypeQuery.getAttributeAccessRuleObjects(flexType, null,
                                                      info.getAttName(), false);
        for (AttributeAccessRule rule : rules) {
          AttributeAccessRuleHelper.service.deleteAccessRule(rule);
        }

        // flexType is replaced with the modified type's own FlexType, so the attribute queued is
        // taken from that type rather than from the root.
        TypeDefinitionPersistedString typeString =
          new TypeDefinitionPersistedString(typeDef);
        flexType = typeString.getFlexType();
        flexType.getAttribute(info.getAttName());

        attrsToDelete.add(flexType.getAttribute(info.getAttName()));
      }
    }
  }

  /**
   * On attribute post-delete, works through the attributes queued by DeleteAttsEventListener
   * without checking the event itself, removing filters and views for each one and MOA objects for
   * multiobject, iteratedmultiobject and discussion attributes.
   */
  private class DeleteAttsPostEventListener extends ServiceEventListenerAdapter {
    public DeleteAttsPostEventListener(String serviceId) {
      super(serviceId);
    }
    public boolean equals(Object obj) {
      return (obj instanceof DeleteAttsPostEventListener) &&
             (getServiceId().equals(((DeleteAttsPostEventListener)obj).getServiceId()));
    }
    public void notifyVetoableEvent(Object event) throws WTException {
    FlexTypeLogic logic = new FlexTypeLogic();

      if (attrsToDelete != null) {
        for (FlexTypeAttribute attrToDelete : attrsToDelete) {
          logic.deleteFiltersAndViews(attrToDelete);
          if (attrToDelete.getAttVariableType().equals("multiobject") ||
              attrToDelete.getAttVariableType().equals("iteratedmultiobject") ||
            attrToDelete.getAttVariableType().equals("discussion")) {
            FlexTypeLogic.deleteMOAObjectsForAttribute(attrToDelete);
          }
        }
      }

      // Reset so a later post event with no matching pre event finds nothing to process.
      attrsToDelete = null;
    }
  }

  /**
   * On attribute post-delete, sets empty long and double typeInfo columns to zero in the type's
   * table for the type and its flex descendants, also zeroing the synchronized column recorded by
   * the pre numeric listener.
   */
  private class DeletePostNumericAttsEventListener extends ServiceEventListenerAdapter {
    public DeletePostNumericAttsEventListener(String serviceId) {
      super(serviceId);
    }

    public boolean equals(Object obj) {
      return (obj instanceof DeletePostNumericAttsEventListener) &&
             (getServiceId().equals(((DeletePostNumericAttsEventListener)obj).getServiceId()));
    }

    public void notifyVetoableEvent(Object event) throws WTException {
      AttributeTypeIdentifier ati=null;
      if (!(event instanceof TypeModificationEvent))
        return;
      Object target = ((TypeModificationEvent)event).getEventTarget();
      if (!(target instanceof Map))
        return;
      Map targetMap = (Map)target;
      if (StandardFlexTypeService.logger.isDebugEnabled()) {
        StandardFlexTypeService.logger.debug("In DeletePostNumericAttsEventListener");
      }
      String typeName = (String)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.TYPE_NAME);

      TypeDefinitionReadView typeDef = TypeDefinitionHelper.getTypeDefView(typeName);
      if(!TypeDefinitionHelper.isFlexType(typeDef)){
        StandardFlexTypeService.logger.debug("Exiting DeletePostNumericAttsEventListener... attribute is being deleted in a NON-FLEX type: "+typeName);
        return;
      }

      ArrayList<DeletedAttInfo> attInfos = (ArrayList)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.ATT_INFOS);

      try{
        // The table class info and the branch IDs are worked out once per event and shared by
        // every attribute in the loop.
        ClassInfo classinfo = WTIntrospector.getClassInfo(typeDef.getTypeIdentifier().getTableClassName());

        ArrayList<Long> branchIDs=getAllBranchIdsForTypeAndDescendants(typeDef);
        for(DeletedAttInfo info : attInfos){
          ati = info.getAti();

          // Unlike the pre listener, which tests the column label, the checks below test the ATI's
          // attribute name; a name containing both typeInfo and ptc_lng_ (in any case) passes both
          // checks.
          String attName = info.getAti().getAttributeName();

          if (StandardFlexTypeService.logger.isDebugEnabled()) {
            StandardFlexTypeService.logger.debug("DeletePostNumericAttsEventListener - attribute name from ATI that is being deleted: " +
                                                 attName);
          }
          // An attribute without typeInfo in its name is skipped and the loop moves on to the
          // next one. The finally block still drops all of their sync entries.
          if(!attName.contains("typeInfo")){
            if (StandardFlexTypeService.logger.isDebugEnabled()) {
              StandardFlexTypeService.logger.debug("DeletePostNumericAttsEventListener - No update done to DB - No typeInfo column - attribute name from ATI: " +
                                                   attName);
            }
            continue;
          }

          // Only long or double columns are zeroed. As above, any other attribute is skipped.
          if(!attName.toUpperCase().contains("PTC_DBL_") && !attName.toUpperCase().contains("PTC_LNG_")){
            if (StandardFlexTypeService.logger.isDebugEnabled()) {
              StandardFlexTypeService.logger.debug("DeletePostNumericAttsEventListener - No update done to DB - No long, nor double column - attribute name from ATI: " +
                                                   attName);
            }
            continue;
          }
          // The column is looked up by the attribute name; when no descriptor is found, neither
          // the type column nor any sync column is updated for it.
          ColumnDescriptor col =classinfo.getDatabaseInfo().getBaseTableInfo().getColumnDescriptor(attName);
          if(col != null)
            updateNumericAttToZero( ati,col,classinfo, branchIDs);
        }
      }finally {
        //Drop the sync attribute info of every deleted attribute
        for(DeletedAttInfo info : attInfos){
          // Reuses ati for each attribute; entries already consumed by updateNumericAttToZero are
          // gone, so this removal covers the skipped attributes and any left behind by an
          // exception.
          ati = info.getAti();
          if(ati != null) {
            if (StandardFlexTypeService.logger.isDebugEnabled()) {
              StandardFlexTypeService.logger.debug("DeletePostNumericAttsEventListener - removing ATI: " +
                                                   ati.toExternalForm());
            }

            syncAttributeInfoMap.remove(ati);
          }
        }

      }

    }

    /**
     * Builds an UPDATE for the type's column and, when a sync entry exists, one for the
     * synchronized column, runs both in one Query with a single commit, and always cleans the
     * query up; any exception is rethrown as a WTException.
     */
    private void updateNumericAttToZero(AttributeTypeIdentifier ati,ColumnDescriptor col,ClassInfo classinfo, ArrayList<Long> branchIDs) throws WTException{
      try{
        String table = classinfo.getDatabaseInfo().getBaseTableInfo().getTablename();
        String column = col.getColumnName();
        if (StandardFlexTypeService.logger.isDebugEnabled()) {
          StandardFlexTypeService.logger.debug("In updateNumericAttToZero - table name of attribute that is being deleted: " +
                                               table);
          StandardFlexTypeService.logger.debug("In updateNumericAttToZero - column name of attribute that is being deleted: " +
                                               column);
        }

        // Only the column name decides the value type: a name containing PTC_DBL_ (in any case)
        // gets a double zero, and every other column gets a long zero.
        boolean isLong = true;
        if(column.toUpperCase().contains("PTC_DBL_")) {
          isLong = false;
        }

        // Removing rather than reading consumes the entry, so the removal in the caller's finally
        // block finds nothing left for this ATI.
        DeleteSyncAttInfo syncAttInfo  = syncAttributeInfoMap.remove(ati);
        StringBuilder syncAttUpdateBuffer=null;

        //If ATI is already synchronized, then an DeleteSyncAttInfo Object should already exist with the corresponding
        //synchronized attribute information
        if(syncAttInfo != null){
          syncAttUpdateBuffer=getUpdateStatementToSetAttToZero(isLong, syncAttInfo.getDatabaseColumnName(),syncAttInfo.getTypeTableName(), syncAttInfo.getBranchIDs());
          if (StandardFlexTypeService.logger.isDebugEnabled()) {
            StandardFlexTypeService.logger.debug("In updateNumericAttToZero - database update statement for corresponding synchronized attribute that was deleted: " +
                                                 syncAttUpdateBuffer.toString());
          }
        }


        StringBuilder updateBuffer = getUpdateStatementToSetAttToZero(isLong,column, table, branchIDs);

        if (StandardFlexTypeService.logger.isDebugEnabled()) {
          StandardFlexTypeService.logger.debug("In updateNumericAttToZero - database update statement for attribute that was deleted: " +
                                               updateBuffer.toString());
        }

        // The timing only feeds the debug message about how long the updates took.
        long start = 0L;
        long queryTime;
        start = System.currentTimeMillis();

        Query query = new Query();
        try {
          query.prepareForQuery();
          // The type table is updated before the sync table, and the single commit afterwards
          // covers both statements.
          query.runUpdate(updateBuffer.toString());

          if(syncAttUpdateBuffer != null) {
            query.runUpdate(syncAttUpdateBuffer.toString());
          }
          query.commit();
        } finally {
          query.cleanUpQuery();
        }
        queryTime = System.currentTimeMillis() - start;
        if (StandardFlexTypeService.logger.isDebugEnabled()) {
          StandardFlexTypeService.logger.debug("In updateNumericAttToZero - database update took: " +
                                               queryTime + " milliseconds");
        }
      }catch(Exception e){
        throw new WTException(e);
      }
    }

    /**
     * For a long column C in table T with branch IDs 10 and 20 this yields UPDATE T SET C = 0
     * WHERE branchIdA2typeDefinitionRefe IN (10,20) AND C IS NULL; for a double column the value
     * is written as 0.0.
     */
    private StringBuilder getUpdateStatementToSetAttToZero(boolean isLong, String databaseColumnName, String typeTableName , ArrayList<Long> branchIDs){
      StringBuilder updateBuffer = new StringBuilder();
      updateBuffer.append("UPDATE "+typeTableName+" SET "+databaseColumnName+" = ");
      if(isLong){
        Long longValue = new Long(0);
        updateBuffer.append(longValue+" WHERE branchIdA2typeDefinitionRefe IN (");
      }else{
        Double doubleValue =new Double(0);
        updateBuffer.append(doubleValue+" WHERE branchIdA2typeDefinitionRefe IN (");
      }
      for(Long branchID : branchIDs){
        updateBuffer.append(branchID+",");
      }
      // Removes the trailing comma after the last ID; lists from
      // getAllBranchIdsForTypeAndDescendants always hold at least the type itself, so a comma is
      // there to remove.
      updateBuffer.deleteCharAt(updateBuffer.length()-1);
      // Only rows with no value in the column are changed; rows that already hold a number keep
      // it.
      updateBuffer.append(") AND "+databaseColumnName+ " IS NULL");

      return updateBuffer;
    }
  }
  /**
   * On type pre-delete, removes filter and view references for the type's FlexType and for each
   * FlexType returned by its getChildren; if the type view cannot be loaded or has no FlexType,
   * nothing is done.
   */
  private class DeleteTypesEventListener extends ServiceEventListenerAdapter {
    public DeleteTypesEventListener(String serviceId) {
      super(serviceId);
    }

    public boolean equals(Object obj) {
      return (obj instanceof DeleteTypesEventListener) &&
             (getServiceId().equals(((DeleteTypesEventListener)obj).getServiceId()));
    }

    public void notifyVetoableEvent(Object event) throws WTException {
      if (!(event instanceof TypeModificationEvent))
        return;
      Object target = ((TypeModificationEvent)event).getEventTarget();
      if (!(target instanceof Map))
        return;
      Map targetMap = (Map)target;
      String typeName =
        (String)targetMap.get(TypeModificationEvent.EVENT_DATA_KEYS.TYPE_NAME);
      FlexType flexType = null;

      TypeDefinitionReadView typeDef = null;
      try {
        typeDef = TypeDefinitionHelper.getTypeDefView(typeName);
      } catch (WTException wte) {
        return;
      }
      TypeDefinitionPersistedString typeString =
        new TypeDefinitionPersistedString(typeDef);
      flexType = typeString.getFlexType();
      if (flexType == null)
        return;

      FlexTypeLogic logic = new FlexTypeLogic();
      logic.deleteFilterViewReferences(flexType);

      for (FlexType ft: flexType.getChildren()){
        logic.deleteFilterViewReferences(ft);
        }
    }
  }

  /**
   * Holds the synchronized counterpart's physical column, table name and branch IDs, created by
   * the pre numeric listener and read by updateNumericAttToZero.
   */
  private class DeleteSyncAttInfo{
    private String databaseColumnName;
    private String typeTableName;
    private ArrayList<Long> branchIDs;

    public DeleteSyncAttInfo(String databaseColumnName,String typeTableName,ArrayList<Long> branchIDs){
      this.databaseColumnName=databaseColumnName;
      this.typeTableName=typeTableName;
      this.branchIDs=branchIDs;
    }
    public String getTypeTableName(){
      return typeTableName;
    }
    public ArrayList<Long> getBranchIDs(){
      return branchIDs;
    }
    public String getDatabaseColumnName(){
      return databaseColumnName;
    }

  }

  /**
   * Adds typeDef to the set of its flex descendants, so the list always holds at least one ID; the
   * set returned by TypeDefinitionHelper is changed in place, and the IDs follow the set's
   * iteration order.
   */
  private ArrayList<Long> getAllBranchIdsForTypeAndDescendants(TypeDefinitionReadView typeDef) throws WTException{
    Set<TypeDefinitionReadView> childTypeDefReads =
                TypeDefinitionHelper.getFlexDescendantTypeDefViews(typeDef);
    childTypeDefReads.add(typeDef);
    ArrayList<Long> branchIDs = new ArrayList(childTypeDefReads.size());
    for (TypeDefinitionReadView childTypeDefRead : childTypeDefReads) {
      Long branchID =
        (new TypeDefinitionPersistedString(childTypeDefRead)).getTypeDefinitionBranchId();
      branchIDs.add(branchID);
    }
    return branchIDs;
  }

}
