-- Sample data for the runs and tests of the queries, exports and tools: a Product type (French display
-- names, a choice, a currency and an MOA list attribute), Document with Images Page, Specification.
-- Load it into the run's database with -Dwt.pds.load=<this file> (see README).
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS PRODUCTNAME VARCHAR(400);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS GENDER VARCHAR(60);
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS RETAILPRICE DOUBLE;
ALTER TABLE LCSPRODUCT ADD COLUMN IF NOT EXISTS SIZES VARCHAR(400);
ALTER TABLE LCSDOCUMENT ADD COLUMN IF NOT EXISTS PTCDOCUMENTNAME VARCHAR(400);
ALTER TABLE LCSDOCUMENT ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(400);
ALTER TABLE FLEXSPECIFICATION ADD COLUMN IF NOT EXISTS SPECNAME VARCHAR(400);
ALTER TABLE FLEXBOMPART ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSMEASUREMENTS ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSCONSTRUCTIONINFO ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSSOURCINGCONFIG ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
INSERT INTO FLEXTYPESCOPE (SCOPEDEFINITION, SCOPE, OBJECTLEVEL, TABLENAME, CLASSNAME, SORTINGNUMBER) VALUES
 ('PRODUCT_SCOPE', 'PRODUCT', 'PRODUCT', 'LCSPRODUCT', 'com.calrinor.wc.product.LCSProduct', 1),
 ('DOCUMENT_SCOPE', NULL, NULL, 'LCSDOCUMENT', 'com.calrinor.wc.document.LCSDocument', 1),
 ('SPEC_SCOPE', NULL, NULL, 'FLEXSPECIFICATION', 'com.calrinor.wc.specification.FlexSpecification', 1),
 ('BOM_SCOPE', 'BOM_SCOPE', NULL, 'FLEXBOMPART', 'com.calrinor.wc.flexbom.FlexBOMPart', 1),
 ('MEASUREMENTS_SCOPE', 'PRODUCT_SCOPE', NULL, 'LCSMEASUREMENTS', 'com.calrinor.wc.measurements.LCSMeasurements', 1),
 ('CONSTRUCTION_SCOPE', 'PRODUCT_SCOPE', NULL, 'LCSCONSTRUCTIONINFO', 'com.calrinor.wc.construction.LCSConstructionInfo', 1),
 ('SOURCING_SCOPE', 'SOURCING_CONFIG_SCOPE', NULL, 'LCSSOURCINGCONFIG', 'com.calrinor.wc.sourcing.LCSSourcingConfig', 1);
INSERT INTO FLEXTYPE (IDA2A2, PARENTID, TYPENAME, DISPLAYNAME, TYPECLASS, SCOPEDEFINITION) VALUES
 (2937, NULL, 'Product', 'Produit', 'com.calrinor.wc.product.LCSProduct', 'PRODUCT_SCOPE'),
 (2938, 2937, 'Apparel', 'Vêtement', 'com.calrinor.wc.product.LCSProduct', 'PRODUCT_SCOPE'),
 (3000, NULL, 'Document', 'Document', 'com.calrinor.wc.document.LCSDocument', 'DOCUMENT_SCOPE'),
 (3001, 3000, 'Images Page', 'Images Page', 'com.calrinor.wc.document.LCSDocument', 'DOCUMENT_SCOPE'),
 (3100, NULL, 'Specification', 'Specification', 'com.calrinor.wc.specification.FlexSpecification', 'SPEC_SCOPE'),
 (3200, NULL, 'BOM', 'BOM', 'com.calrinor.wc.flexbom.FlexBOMPart', 'BOM_SCOPE'),
 (3300, NULL, 'Measurements', 'Measurements', 'com.calrinor.wc.measurements.LCSMeasurements', 'MEASUREMENTS_SCOPE'),
 (3400, NULL, 'Construction', 'Construction', 'com.calrinor.wc.construction.LCSConstructionInfo', 'CONSTRUCTION_SCOPE'),
 (3500, NULL, 'Sourcing Configuration', 'Sourcing Configuration', 'com.calrinor.wc.sourcing.LCSSourcingConfig', 'SOURCING_SCOPE');
-- the sourcing configuration type of the products
INSERT INTO FLEXTYPEREFERENCE (TYPEID, REFKEY, REFTYPEID) VALUES (2937, 'SOURCING_CONFIG_TYPE_ID', '3500');
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTSCOPE, ATTOBJECTLEVEL, COLUMNNAME, ATTGROUP, ATTREQUIRED, ATTSEARCHABLE, ATTLAYOUTROW, ATTLAYOUTCOLUMN, ATTVALUELIST) VALUES
 (5001, 2937, 'productName', 'Nom', 'text', 'PRODUCT', 'PRODUCT', 'PRODUCTNAME', 'Général', 1, 1, 1, 1, NULL),
 (5002, 2937, 'gender', 'Genre', 'choice', 'PRODUCT', 'PRODUCT', 'GENDER', 'Général', 0, 1, 1, 2, 'w=Femme;m=Homme;!u=Unisexe'),
 (5003, 2937, 'retailPrice', 'Prix', 'currency', 'PRODUCT', 'PRODUCT', 'RETAILPRICE', 'Prix', 0, 0, 2, 1, NULL),
 (5004, 2937, 'sizes', 'Tailles', 'moaList', 'PRODUCT', 'PRODUCT', 'SIZES', 'Général', 0, 0, 3, 1, 'S=Petit;M=Moyen;L=Grand'),
 (5101, 3000, 'ptcdocumentName', 'Name', 'text', NULL, NULL, 'PTCDOCUMENTNAME', 'General', 1, 1, 1, 1, NULL),
 (5102, 3000, 'description', 'Description', 'text', NULL, NULL, 'DESCRIPTION', 'General', 0, 1, 1, 2, NULL),
 (5103, 3001, 'aiManaged', 'AI managed', 'boolean', NULL, NULL, 'AIMANAGED', 'General', 0, 0, 2, 1, NULL),
 (5104, 3000, 'name', 'File name', 'text', NULL, NULL, 'NAME', 'General', 0, 0, 3, 1, NULL),
 (5105, 3000, 'ownerReference', 'Owner', 'text', NULL, NULL, 'OWNERREFERENCE', 'General', 0, 0, 3, 2, NULL),
 (5201, 3100, 'specName', 'Name', 'text', NULL, NULL, 'SPECNAME', 'General', 1, 1, 1, 1, NULL),
 (5301, 3200, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 1, NULL),
 (5401, 3300, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 1, NULL),
 (5501, 3400, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 1, NULL),
 (5601, 3500, 'name', 'Name', 'text', NULL, NULL, 'NAME', 'General', 1, 1, 1, 1, NULL);
-- users and groups: site groups (container "/"), the groups of organizations Acme (the administrator's) and Beta,
-- a profile group ("/profiles")
INSERT INTO WTUSER (IDA2A2, NAME, FULLNAME, EMAIL, ORGANIZATION) VALUES
 (900, 'Administrator', 'Site Administrator', 'admin@example.test', 'Acme'),
 (901, 'designer', 'Dana Designer', 'dana@example.test', 'Acme');
INSERT INTO WTGROUP (IDA2A2, NAME, DESCRIPTION, CONTAINERPATH) VALUES
 (910, 'Administrators', 'Site administrators', '/'),
 (911, 'Product Managers', 'Manage the product lines', '/'),
 (912, 'Administrators', 'Acme administrators', '/wt.inf.container.OrgContainer=Acme'),
 (913, 'Acme Buyers', 'Buyers of Acme', '/wt.inf.container.OrgContainer=Acme'),
 (914, 'Designers', 'Designer profile', '/profiles'),
 (915, 'Administrators', 'Beta administrators', '/wt.inf.container.OrgContainer=Beta'),
 (916, 'Beta Sellers', 'Sellers of Beta', '/wt.inf.container.OrgContainer=Beta');
INSERT INTO WTGROUPMEMBER (GROUPNAME, MEMBERNAME) VALUES
 ('Administrators', 'Administrator'), ('Designers', 'designer');
