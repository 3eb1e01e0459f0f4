-- Data set of the stand-in application server (stubs/src/server/java/wt/**), the rows a run of the 002
-- programs starts from. The stand-in loads it once into a fresh database when the setting wt.pds.load
-- names this file (wt.properties beside it holds the settings it needs). The content rows read their .ai
-- files from content/ beside this file (@DATA_DIR). Each row of a table named as a class, with its class
-- in CLASSNAMEA2A2, is the stored object OR:<class>:<IDA2A2>.
-- It holds:
--  types (FLEXTYPE) with sub-types: Material (100) > Fabric (101), Supplier (200), Product (2937) >
--   Apparel (2938), Document (3000) > Images Page (3001), Specification (3100), BOM (3200),
--   Measurements (3300), Construction (3400), Sourcing Configuration (3500); their attributes of each
--   kind, attribute groups and layouts;
--  organizations Acme and Globex (wt.org.organizations), users (Administrator and designer of Acme, alice,
--   bob), groups of the site (Administrators holds Administrator), of each organization and a profile
--   group; folders; report views of Material and Fabric with their default-view preferences;
--  stored objects: materials 601 (Material) and 611 (Fabric), supplier 621, the link of 601 and 621
--   (LCSMaterialSupplier 631, version VR:...:631), product 701 (Apparel: PRODUCT-scoped values, one
--   PRODUCT-SEASON value), its specification 711 ("Shirt spec", source "Main source") holding BOM 731,
--   measurements 741 of the product held by no specification; documents 801 (sketch.ai) and 821 (Images
--   Page, page.ai) whose .ai content still names the old type class com.calrinor.wc.flextype.FlexType, and
--   811 (logo.ai) whose content is current.
-- Object ids stay under 1000, where the stand-in's own ids start.

-- the attribute columns of the types
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS WEIGHT DOUBLE;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS PLIES BIGINT;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS COST DOUBLE;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS LAUNCHDATE TIMESTAMP;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS COLORWAY VARCHAR(60);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS ORGANIC BOOLEAN;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS TAGS VARCHAR(400);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS BLEND VARCHAR(400);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS NOTES VARCHAR(2000);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS MATERIALCODE BIGINT;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(400);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS SUPPLIER BIGINT;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS CONTENT VARCHAR(400);
ALTER TABLE LCSMATERIALSUPPLIER ADD COLUMN IF NOT EXISTS PRICE DOUBLE;
ALTER TABLE LCSSUPPLIER ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS PRODUCTNAME VARCHAR(400);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS GENDER VARCHAR(60);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS RETAILPRICE DOUBLE;
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS SIZES VARCHAR(400);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS FIT VARCHAR(60);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS SEASONNOTE VARCHAR(400);
ALTER TABLE LCSDOCUMENT ADD COLUMN IF NOT EXISTS PTCDOCUMENTNAME VARCHAR(400);
ALTER TABLE LCSDOCUMENT ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(400);
ALTER TABLE FLEXSPECIFICATION ADD COLUMN IF NOT EXISTS SPECNAME VARCHAR(400);
ALTER TABLE FLEXBOMPART ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSMEASUREMENTS ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSCONSTRUCTIONINFO ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSSOURCINGCONFIG ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
-- the class of the link's references to the material's and the supplier's masters; a content's bytes
ALTER TABLE LCSMATERIALSUPPLIER ADD COLUMN IF NOT EXISTS CLASSNAMEKEYMATERIALMASTERRE VARCHAR(200);
ALTER TABLE LCSMATERIALSUPPLIER ADD COLUMN IF NOT EXISTS CLASSNAMEKEYSUPPLIERMASTERRE VARCHAR(200);
ALTER TABLE APPLICATIONDATA ADD COLUMN IF NOT EXISTS CONTENT BLOB;

-- types, scopes, attributes, groups and layouts
INSERT INTO FLEXTYPESCOPE (SCOPEDEFINITION, SCOPE, OBJECTLEVEL, TABLENAME, CLASSNAME, SORTINGNUMBER) VALUES
 ('MATERIAL', 'MATERIAL', NULL, 'LCSMATERIAL', 'com.calrinor.wc.material.LCSMaterial', 1),
 ('MATERIAL', 'MATERIAL-SUPPLIER', NULL, 'LCSMATERIALSUPPLIER', 'com.calrinor.wc.material.LCSMaterialSupplier', 2),
 ('PRODUCT_SCOPE', 'PRODUCT', 'PRODUCT', 'LCSPRODUCT', 'com.calrinor.wc.product.LCSProduct', 1),
 ('DOCUMENT_SCOPE', NULL, NULL, 'LCSDOCUMENT', 'com.calrinor.wc.document.LCSDocument', 1),
 ('SPEC_SCOPE', NULL, NULL, 'FLEXSPECIFICATION', 'com.calrinor.wc.specification.FlexSpecification', 1),
 ('BOM_SCOPE', 'BOM_SCOPE', NULL, 'FLEXBOMPART', 'com.calrinor.wc.flexbom.FlexBOMPart', 1),
 ('MEASUREMENTS_SCOPE', 'PRODUCT_SCOPE', NULL, 'LCSMEASUREMENTS', 'com.calrinor.wc.measurements.LCSMeasurements', 1),
 ('CONSTRUCTION_SCOPE', 'PRODUCT_SCOPE', NULL, 'LCSCONSTRUCTIONINFO', 'com.calrinor.wc.construction.LCSConstructionInfo', 1),
 ('SOURCING_SCOPE', 'SOURCING_CONFIG_SCOPE', NULL, 'LCSSOURCINGCONFIG', 'com.calrinor.wc.sourcing.LCSSourcingConfig', 1);
INSERT INTO FLEXTYPE (IDA2A2, PARENTID, TYPENAME, DISPLAYNAME, TYPECLASS, SCOPEDEFINITION, LIFECYCLENAME) VALUES
 (100, NULL, 'Material', 'Material', 'com.calrinor.wc.material.LCSMaterial', 'MATERIAL', 'Default'),
 (101, 100, 'Fabric', 'Fabric', NULL, NULL, NULL),
 (200, NULL, 'Supplier', 'Supplier', 'com.calrinor.wc.supplier.LCSSupplier', NULL, NULL),
 (2937, NULL, 'Product', 'Produit', 'com.calrinor.wc.product.LCSProduct', 'PRODUCT_SCOPE', NULL),
 (2938, 2937, 'Apparel', 'Vêtement', 'com.calrinor.wc.product.LCSProduct', 'PRODUCT_SCOPE', NULL),
 (3000, NULL, 'Document', 'Document', 'com.calrinor.wc.document.LCSDocument', 'DOCUMENT_SCOPE', NULL),
 (3001, 3000, 'Images Page', 'Images Page', 'com.calrinor.wc.document.LCSDocument', 'DOCUMENT_SCOPE', NULL),
 (3100, NULL, 'Specification', 'Specification', 'com.calrinor.wc.specification.FlexSpecification', 'SPEC_SCOPE', NULL),
 (3200, NULL, 'BOM', 'BOM', 'com.calrinor.wc.flexbom.FlexBOMPart', 'BOM_SCOPE', NULL),
 (3300, NULL, 'Measurements', 'Measurements', 'com.calrinor.wc.measurements.LCSMeasurements', 'MEASUREMENTS_SCOPE', NULL),
 (3400, NULL, 'Construction', 'Construction', 'com.calrinor.wc.construction.LCSConstructionInfo', 'CONSTRUCTION_SCOPE', NULL),
 (3500, NULL, 'Sourcing Configuration', 'Sourcing Configuration', 'com.calrinor.wc.sourcing.LCSSourcingConfig', 'SOURCING_SCOPE', NULL);
-- the sourcing configuration type of the products
INSERT INTO FLEXTYPEREFERENCE (TYPEID, REFKEY, REFTYPEID) VALUES (2937, 'SOURCING_CONFIG_TYPE_ID', '3500');
INSERT INTO FLEXTYPEATTGROUP (IDA2A2, TYPEID, GROUPNAME, DISPLAYNAME, SORTINGNUMBER) VALUES
 (51, 100, 'General', 'General', 1), (52, 100, 'Details', 'Details', 2), (53, 2937, 'Général', 'Général', 1), (54, 2937, 'Prix', 'Prix', 2),
 (55, 2937, 'Saison', 'Saison', 3);
INSERT INTO FLEXTYPELAYOUT (TYPEID, NAME, DISPLAYNAME) VALUES (100, 'Main', 'Main material layout'), (2937, 'Main', 'Main product layout');
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTSCOPE, ATTOBJECTLEVEL, COLUMNNAME, ATTGROUP, ATTLAYOUTROW, ATTLAYOUTCOLUMN,
 ATTREQUIRED, ATTUNIQUE, ATTSEARCHABLE, ATTDECIMALFIGURES, ATTVALUELIST, ATTDEFAULTVALUE, ATTDERIVEDFROM, ATTSEQUENCENAME, CURRENCYCODE, REFCLASS, REFTYPE) VALUES
 (1001, 100, 'name', 'Name', 'text', 'MATERIAL', NULL, 'NAME', 'General', 1, 1, 1, 1, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1002, 100, 'weight', 'Weight', 'float', 'MATERIAL', NULL, 'WEIGHT', 'General', 1, 2, 0, 0, 1, 2, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1003, 100, 'plies', 'Plies', 'integer', 'MATERIAL', NULL, 'PLIES', 'General', 2, 1, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1004, 100, 'launchDate', 'Launch Date', 'date', 'MATERIAL', NULL, 'LAUNCHDATE', 'General', 2, 2, 0, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1005, 100, 'materialCode', 'Code', 'sequence', 'MATERIAL', NULL, 'MATERIALCODE', 'General', 3, 1, 0, 0, 0, NULL, NULL, NULL, NULL, 'MATERIAL_CODE_SEQ', NULL, NULL, NULL),
 (1006, 100, 'description', 'Description', 'derivedString', 'MATERIAL', NULL, 'DESCRIPTION', 'General', 3, 2, 0, 0, 0, NULL, NULL, NULL, 'name + "-" + colorway', NULL, NULL, NULL, NULL),
 (1007, 100, 'colorway', 'Colorway', 'choice', 'MATERIAL', NULL, 'COLORWAY', 'Details', 1, 1, 0, 0, 1, NULL, 'red=Red;blue=Blue', 'red', NULL, NULL, NULL, NULL, NULL),
 (1008, 100, 'organic', 'Organic', 'boolean', 'MATERIAL', NULL, 'ORGANIC', 'Details', 1, 2, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1009, 100, 'tags', 'Tags', 'moaEntry', 'MATERIAL', NULL, 'TAGS', 'Details', 2, 1, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1010, 100, 'blend', 'Blend', 'composite', 'MATERIAL', NULL, 'BLEND', 'Details', 2, 2, 0, 0, 0, NULL, 'cotton=Cotton;poly=Polyester', NULL, NULL, NULL, NULL, NULL, NULL),
 (1011, 100, 'notes', 'Notes', 'textArea', 'MATERIAL', NULL, 'NOTES', 'Details', 3, 1, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (1012, 100, 'supplier', 'Supplier', 'object_ref', 'MATERIAL', NULL, 'SUPPLIER', 'Details', 3, 2, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'com.calrinor.wc.supplier.LCSSupplier', '200'),
 (1014, 100, 'cost', 'Cost', 'currency', 'MATERIAL', NULL, 'COST', 'General', 4, 1, 0, 0, 0, 2, NULL, NULL, NULL, NULL, 'EUR', NULL, NULL),
 (1013, 100, 'price', 'Price', 'currency', 'MATERIAL-SUPPLIER', NULL, 'PRICE', 'General', 1, 1, 0, 0, 0, 2, NULL, '9.5', NULL, NULL, 'EUR', NULL, NULL),
 (1101, 101, 'content', 'Content', 'text', 'MATERIAL', NULL, 'CONTENT', 'Details', 4, 1, 0, 0, 0, NULL, NULL, 'cotton', NULL, NULL, NULL, NULL, NULL),
 (2001, 200, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 1, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5001, 2937, 'productName', 'Nom', 'text', 'PRODUCT', 'PRODUCT', 'PRODUCTNAME', 'Général', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5002, 2937, 'gender', 'Genre', 'choice', 'PRODUCT', 'PRODUCT', 'GENDER', 'Général', 1, 2, 0, 0, 1, NULL, 'w=Femme;m=Homme;!u=Unisexe', NULL, NULL, NULL, NULL, NULL, NULL),
 (5003, 2937, 'retailPrice', 'Prix', 'currency', 'PRODUCT', 'PRODUCT', 'RETAILPRICE', 'Prix', 2, 1, 0, 0, 0, 2, NULL, NULL, NULL, NULL, 'EUR', NULL, NULL),
 (5004, 2937, 'sizes', 'Tailles', 'moaList', 'PRODUCT', 'PRODUCT', 'SIZES', 'Général', 3, 1, 0, 0, 0, NULL, 'S=Petit;M=Moyen;L=Grand', NULL, NULL, NULL, NULL, NULL, NULL),
 (5005, 2938, 'fit', 'Coupe', 'text', 'PRODUCT', 'PRODUCT', 'FIT', 'Général', 3, 2, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5006, 2937, 'seasonNote', 'Note de saison', 'text', 'PRODUCT-SEASON', 'PRODUCT', 'SEASONNOTE', 'Saison', 1, 1, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5101, 3000, 'ptcdocumentName', 'Name', 'text', NULL, NULL, 'PTCDOCUMENTNAME', 'General', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5102, 3000, 'description', 'Description', 'text', NULL, NULL, 'DESCRIPTION', 'General', 1, 2, 0, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5103, 3001, 'aiManaged', 'AI managed', 'boolean', NULL, NULL, 'AIMANAGED', 'General', 2, 1, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5104, 3000, 'name', 'File name', 'text', NULL, NULL, 'NAME', 'General', 3, 1, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5105, 3000, 'ownerReference', 'Owner', 'text', NULL, NULL, 'OWNERREFERENCE', 'General', 3, 2, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5201, 3100, 'specName', 'Name', 'text', NULL, NULL, 'SPECNAME', 'General', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5301, 3200, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5401, 3300, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5501, 3400, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (5601, 3500, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO FOREIGNKEYDEFINITION (NAME, REFCLASS, REFTABLE, REFCOLUMN, REFDISPLAYCOLUMN, IDPREFIX, FLEXTYPECLASS, FLEXTYPEDDISPLAY, CHOOSERMODULE) VALUES
 ('Supplier', 'com.calrinor.wc.supplier.LCSSupplier', 'LCSSUPPLIER', 'IDA2A2', 'NAME', 'OR:com.calrinor.wc.supplier.LCSSupplier:', 'com.calrinor.wc.supplier.LCSSupplier', 'name', 'SUPPLIER');

-- users, groups (site "/", an organization's, a profile group), members (a row names its group's id:
-- Administrator is in the site's Administrators and in Acme's), folders
INSERT INTO WTUSER (IDA2A2, NAME, FULLNAME, EMAIL, ORGANIZATION) VALUES
 (900, 'Administrator', 'Site Administrator', 'admin@example.com', 'Acme'), (901, 'designer', 'Dana Designer', 'dana@example.com', 'Acme'),
 (902, 'alice', 'Alice Example', 'alice@example.com', 'Acme'), (903, 'bob', 'Bob Example', 'bob@example.com', 'Globex');
INSERT INTO WTGROUP (IDA2A2, NAME, DESCRIPTION, CONTAINERPATH) VALUES
 (910, 'Administrators', 'Site administrators', '/'),
 (911, 'Product Managers', 'Manage the product lines', '/'),
 (912, 'View Administrators', 'Manage every group''s report views', '/'),
 (913, 'Administrators', 'Acme administrators', '/wt.inf.container.OrgContainer=Acme'),
 (914, 'Acme Buyers', 'Buyers of Acme', '/wt.inf.container.OrgContainer=Acme'),
 (915, 'Globex Buyers', 'Buyers of Globex', '/wt.inf.container.OrgContainer=Globex'),
 (916, 'Designers', 'Designer profile', '/profiles'),
 (917, 'Administrators', 'Globex administrators', '/wt.inf.container.OrgContainer=Globex');
INSERT INTO WTGROUPMEMBER (GROUPID, MEMBERNAME) VALUES
 (910, 'Administrator'), (913, 'Administrator'), (916, 'designer'), (916, 'alice'), (912, 'bob');
INSERT INTO WTFOLDER (FOLDERPATH) VALUES ('/Default/RFA/Materials'), ('/Default/RFA/MaterialSupplier'), ('/Default/RFA/Products'), ('/Default/RFA/Documents');

-- report views (COLUMNLIST) of Material for FIND_MATERIAL: the type's own, alice's, the Designers' and the
-- Acme Buyers'; one of Fabric for EDIT_BOM; one for a complex search of materials with the Fabric sub-type
-- (FIND_ADVANCED_MATERIAL); the default views of Designers and of the administrator
INSERT INTO COLUMNLIST (IDA2A2, CLASSNAMEA2A2, DISPLAYNAME, RELEVANTACTIVITY, PERSISTEDTYPE, IDA3PRINCIPALREFERENCE) VALUES
 (951, 'com.calrinor.wc.report.ColumnList', 'All materials', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', NULL),
 (952, 'com.calrinor.wc.report.ColumnList', 'My materials', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', 902),
 (953, 'com.calrinor.wc.report.ColumnList', 'Design review', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', 916),
 (954, 'com.calrinor.wc.report.ColumnList', 'Buying', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', 914),
 (955, 'com.calrinor.wc.report.ColumnList', 'Fabric BOM', 'EDIT_BOM', 'OR:com.calrinor.wc.flextype.FlexType:101', NULL),
 (956, 'com.calrinor.wc.report.ColumnList', 'Materials with fabrics', 'FIND_ADVANCED_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', NULL);
INSERT INTO FLEXPREFERENCE (PREFKEY, OWNERNAME, PREFVALUE) VALUES
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:100_FIND_MATERIAL_DESIGNERS', NULL, 'OR:com.calrinor.wc.report.ColumnList:953'),
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:100_FIND_MATERIAL', NULL, 'OR:com.calrinor.wc.report.ColumnList:951'),
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:101_EDIT_BOM', NULL, 'OR:com.calrinor.wc.report.ColumnList:955'),
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:100$101_FIND_ADVANCED_MATERIAL', NULL, 'OR:com.calrinor.wc.report.ColumnList:956');

-- materials (Material, Fabric), a supplier and the link of the first material and the supplier
INSERT INTO LCSMATERIALMASTER (IDA2A2, CLASSNAMEA2A2, NAME) VALUES
 (600, 'com.calrinor.wc.material.LCSMaterialMaster', 'Denim'), (610, 'com.calrinor.wc.material.LCSMaterialMaster', 'Cotton twill');
INSERT INTO LCSMATERIAL (IDA2A2, CLASSNAMEA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, CLASSNAMEKEYMASTERREFERENCE, VERSIONIDA2VERSIONINFO,
 STATESTATE, STATECHECKOUTINFO, BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, NAME, WEIGHT, PLIES, COST, LAUNCHDATE, MATERIALCODE, DESCRIPTION, COLORWAY, ORGANIC, TAGS, BLEND, NOTES, SUPPLIER, CONTENT) VALUES
 (601, 'com.calrinor.wc.material.LCSMaterial', 601, 1, 600, 'com.calrinor.wc.material.LCSMaterialMaster', 'A', 'INWORK', 'c/i', 100, '\100',
  'Denim', 12.5, 2, 12.9, TIMESTAMP '2024-01-15 00:00:00', 1, 'Denim-blue', 'blue', FALSE, 'denim|~*~|indigo', 'cotton 60|~*~|poly 40', 'Heavy twill weave', 621, NULL),
 (611, 'com.calrinor.wc.material.LCSMaterial', 611, 1, 610, 'com.calrinor.wc.material.LCSMaterialMaster', 'A', 'RELEASED', 'c/i', 101, '\100\101',
  'Cotton twill', 3.2, 1, 4.75, TIMESTAMP '2024-03-01 00:00:00', 2, 'Cotton twill-red', 'red', TRUE, 'twill', 'cotton 100', NULL, NULL, 'cotton');
INSERT INTO LCSSUPPLIERMASTER (IDA2A2, CLASSNAMEA2A2, NAME, PLACEHOLDER) VALUES (620, 'com.calrinor.wc.supplier.LCSSupplierMaster', 'Mill One', 0);
INSERT INTO LCSSUPPLIER (IDA2A2, CLASSNAMEA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, CLASSNAMEKEYMASTERREFERENCE, VERSIONIDA2VERSIONINFO,
 STATESTATE, STATECHECKOUTINFO, BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, NAME) VALUES
 (621, 'com.calrinor.wc.supplier.LCSSupplier', 621, 1, 620, 'com.calrinor.wc.supplier.LCSSupplierMaster', 'A', 'INWORK', 'c/i', 200, '\200', 'Mill One');
INSERT INTO LCSMATERIALSUPPLIERMASTER (IDA2A2, CLASSNAMEA2A2, NAME) VALUES (630, 'com.calrinor.wc.material.LCSMaterialSupplierMaster', 'Denim - Mill One');
INSERT INTO LCSMATERIALSUPPLIER (IDA2A2, CLASSNAMEA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, CLASSNAMEKEYMASTERREFERENCE, VERSIONIDA2VERSIONINFO,
 STATESTATE, STATECHECKOUTINFO, BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, IDA3MATERIALMASTERREFERENCE, CLASSNAMEKEYMATERIALMASTERRE,
 IDA3SUPPLIERMASTERREFERENCE, CLASSNAMEKEYSUPPLIERMASTERRE, ACTIVE, PLACEHOLDER, PRICE) VALUES
 (631, 'com.calrinor.wc.material.LCSMaterialSupplier', 631, 1, 630, 'com.calrinor.wc.material.LCSMaterialSupplierMaster', 'A', 'INWORK', 'c/i', 100, '\100',
  600, 'com.calrinor.wc.material.LCSMaterialMaster', 620, 'com.calrinor.wc.supplier.LCSSupplierMaster', 1, 0, 9.5);

-- a product (Apparel) and its specification (source "Main source") holding a BOM; measurements of the
-- product that no specification holds
INSERT INTO LCSPARTMASTER (IDA2A2, CLASSNAMEA2A2, NAME) VALUES (700, 'com.calrinor.wc.part.LCSPartMaster', 'Shirt');
INSERT INTO LCSPRODUCT (IDA2A2, CLASSNAMEA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, CLASSNAMEKEYMASTERREFERENCE, VERSIONIDA2VERSIONINFO,
 STATESTATE, STATECHECKOUTINFO, BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, PRODUCTNAME, GENDER, RETAILPRICE, SIZES, FIT, SEASONNOTE) VALUES
 (701, 'com.calrinor.wc.product.LCSProduct', 701, 1, 700, 'com.calrinor.wc.part.LCSPartMaster', 'A', 'INWORK', 'c/i', 2938, '\2937\2938',
  'Shirt', 'm', 29.9, 'S|~*~|M|~*~|L', 'Slim', 'Printemps');
INSERT INTO LCSSOURCINGCONFIGMASTER (IDA2A2, NAME, SOURCINGCONFIGNAME) VALUES (720, 'Main source', 'Main source');
INSERT INTO LCSSOURCINGCONFIG (IDA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, VERSIONIDA2VERSIONINFO, STATECHECKOUTINFO,
 BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, NAME) VALUES (721, 721, 1, 720, 'A', 'c/i', 3500, '\3500', 'Main source');
INSERT INTO FLEXSPECMASTER (IDA2A2, NAME) VALUES (710, 'Shirt spec');
INSERT INTO FLEXSPECIFICATION (IDA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, VERSIONIDA2VERSIONINFO, STATESTATE, STATECHECKOUTINFO,
 IDA3SPECOWNERREFERENCE, IDA3SPECSOURCEREFERENCE, BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, SPECNAME)
 VALUES (711, 711, 1, 710, 'A', 'INWORK', 'c/i', 700, 720, 3100, '\3100', 'Shirt spec');
INSERT INTO FLEXBOMPARTMASTER (IDA2A2) VALUES (730);
INSERT INTO FLEXBOMPART (IDA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, VERSIONIDA2VERSIONINFO, STATECHECKOUTINFO,
 BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, NAME, BOMTYPE, PRODMASTERID) VALUES (731, 731, 1, 730, 'A', 'c/i', 3200, '\3200', 'Shirt BOM', 'MATERIAL', 700);
INSERT INTO FLEXSPECTOCOMPONENTLINK (IDA2A2, PRIMARYCOMPONENT, IDA3COMPONENTREFERENCE, COMPONENTVERSION, SPECVERSION, COMPONENTTYPE, IDA3SPECIFICATIONMASTERREFER)
 VALUES (751, 1, 730, 'A', 'A', 'BOM', 710);
INSERT INTO LCSMEASUREMENTSMASTER (IDA2A2, MEASUREMENTSNAME) VALUES (740, 'Shirt measurements');
INSERT INTO LCSMEASUREMENTS (IDA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, VERSIONIDA2VERSIONINFO, STATECHECKOUTINFO,
 BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, NAME, PRODMASTERID) VALUES (741, 741, 1, 740, 'A', 'c/i', 3300, '\3300', 'Shirt measurements', 700);

-- documents with their primary .ai content (the file's XMP packet holds the document's attribute XML,
-- gzipped and Base64 encoded); in sketch.ai and page.ai its flexTypeOID still names the old type class
INSERT INTO WTDOCUMENTMASTER (IDA2A2, CLASSNAMEA2A2, NAME) VALUES
 (800, 'wt.doc.WTDocumentMaster', 'sketch.ai'), (810, 'wt.doc.WTDocumentMaster', 'logo.ai'), (820, 'wt.doc.WTDocumentMaster', 'page.ai');
INSERT INTO LCSDOCUMENT (IDA2A2, CLASSNAMEA2A2, BRANCHIDITERATIONINFO, LATESTITERATIONINFO, IDA3MASTERREFERENCE, CLASSNAMEKEYMASTERREFERENCE, VERSIONIDA2VERSIONINFO,
 STATESTATE, STATECHECKOUTINFO, BRANCHIDA2TYPEDEFINITIONREFE, FLEXTYPEIDPATH, NAME, PTCDOCUMENTNAME, AIMANAGED) VALUES
 (801, 'com.calrinor.wc.document.LCSDocument', 801, 1, 800, 'wt.doc.WTDocumentMaster', 'A', 'INWORK', 'c/i', 3000, '\3000', 'sketch.ai', 'sketch.ai', 0),
 (811, 'com.calrinor.wc.document.LCSDocument', 811, 1, 810, 'wt.doc.WTDocumentMaster', 'A', 'INWORK', 'c/i', 3000, '\3000', 'logo.ai', 'logo.ai', 0),
 (821, 'com.calrinor.wc.document.LCSDocument', 821, 1, 820, 'wt.doc.WTDocumentMaster', 'A', 'INWORK', 'c/i', 3001, '\3000\3001', 'page.ai', 'page.ai', 1);
INSERT INTO APPLICATIONDATA (IDA2A2, CLASSNAMEA2A2, ROLE, FILENAME, CONTENT) VALUES
 (802, 'wt.content.ApplicationData', 'PRIMARY', 'sketch.ai', FILE_READ(@DATA_DIR || 'content/sketch.ai')),
 (812, 'wt.content.ApplicationData', 'PRIMARY', 'logo.ai', FILE_READ(@DATA_DIR || 'content/logo.ai')),
 (822, 'wt.content.ApplicationData', 'PRIMARY', 'page.ai', FILE_READ(@DATA_DIR || 'content/page.ai'));
INSERT INTO HOLDERTOCONTENT (IDA2A2, CLASSNAMEA2A2, IDA3A5, IDA3B5) VALUES
 (803, 'wt.content.HolderToContent', 801, 802), (813, 'wt.content.HolderToContent', 811, 812), (823, 'wt.content.HolderToContent', 821, 822);
