-- Sample data for the stand-in server's database: a Material type tree (with a material-supplier
-- scope) and a Supplier type, their attributes and the columns that hold them, a folder and a user.
-- The tests load it through StandInServer (wt.pds.load).
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS WEIGHT DOUBLE;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS WIDTH DOUBLE;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS AREA DOUBLE;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS MATERIALCODE BIGINT;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(400);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS LAUNCHDATE TIMESTAMP;
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS COLORWAY VARCHAR(60);
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS CONTENT VARCHAR(400);
ALTER TABLE LCSMATERIALSUPPLIER ADD COLUMN IF NOT EXISTS PRICE DOUBLE;
ALTER TABLE LCSSUPPLIER ADD COLUMN IF NOT EXISTS NAME VARCHAR(400);
ALTER TABLE LCSMOAOBJECT ADD COLUMN IF NOT EXISTS NOTE VARCHAR(400);

DELETE FROM FLEXTYPEATTRIBUTE;
DELETE FROM FLEXTYPE;
DELETE FROM FLEXTYPESCOPE;
DELETE FROM WTFOLDER;
INSERT INTO FLEXTYPESCOPE (SCOPEDEFINITION, SCOPE, OBJECTLEVEL, TABLENAME, CLASSNAME, SORTINGNUMBER) VALUES
 ('MATERIAL', 'MATERIAL', NULL, 'LCSMATERIAL', 'com.calrinor.wc.material.LCSMaterial', 1),
 ('MATERIAL', 'MATERIAL-SUPPLIER', NULL, 'LCSMATERIALSUPPLIER', 'com.calrinor.wc.material.LCSMaterialSupplier', 2);
INSERT INTO FLEXTYPE (IDA2A2, PARENTID, TYPENAME, TYPECLASS, SCOPEDEFINITION, LIFECYCLENAME) VALUES
 (100, NULL, 'Material', 'com.calrinor.wc.material.LCSMaterial', 'MATERIAL', 'Default'),
 (101, 100, 'Fabric', NULL, NULL, NULL),
 (200, NULL, 'Supplier', 'com.calrinor.wc.supplier.LCSSupplier', NULL, NULL),
 (300, NULL, 'Multi Object', 'com.calrinor.wc.moa.LCSMOAObject', NULL, NULL);
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTSCOPE, ATTUNIQUE, ATTREQUIRED, ATTDECIMALFIGURES, ATTDERIVEDFROM, ATTSEQUENCENAME, ATTDEFAULTVALUE, ATTVALUELIST, REFTYPE) VALUES
 (1001, 100, 'name', 'Name', 'text', 'MATERIAL', 1, 1, NULL, NULL, NULL, NULL, NULL, NULL),
 (1002, 100, 'weight', 'Weight', 'float', 'MATERIAL', 0, 0, 2, NULL, NULL, NULL, NULL, NULL),
 (1003, 100, 'width', 'Width', 'float', 'MATERIAL', 0, 0, 2, NULL, NULL, NULL, NULL, NULL),
 (1004, 100, 'area', 'Area', 'float', 'MATERIAL', 0, 0, 2, 'weight * width', NULL, NULL, NULL, NULL),
 (1005, 100, 'materialCode', 'Code', 'sequence', 'MATERIAL', 0, 0, NULL, NULL, 'MATERIAL_CODE_SEQ', NULL, NULL, NULL),
 (1006, 100, 'description', 'Description', 'derivedString', 'MATERIAL', 0, 0, NULL, 'name + "-" + colorway', NULL, NULL, NULL, NULL),
 (1007, 100, 'launchDate', 'Launch Date', 'date', 'MATERIAL', 0, 0, NULL, NULL, NULL, '2024/01/15', NULL, NULL),
 (1008, 100, 'colorway', 'Colorway', 'choice', 'MATERIAL', 0, 0, NULL, NULL, NULL, 'red', 'red=Red;blue=Blue', NULL),
 (1009, 100, 'notes', 'Notes', 'multiobject', 'MATERIAL', 0, 0, NULL, NULL, NULL, NULL, NULL, '300'),
 (1010, 100, 'price', 'Price', 'currency', 'MATERIAL-SUPPLIER', 0, 0, 2, NULL, NULL, '9.5', NULL, NULL),
 (1101, 101, 'content', 'Content', 'text', 'MATERIAL', 0, 0, NULL, NULL, NULL, 'cotton', NULL, NULL),
 (2001, 200, 'name', 'Name', 'text', NULL, 1, 1, NULL, NULL, NULL, NULL, NULL, NULL),
 (3001, 300, 'note', 'Note', 'text', NULL, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO WTFOLDER (FOLDERPATH) VALUES ('/Default/RFA/Materials'), ('/Default/RFA/MaterialSupplier');
MERGE INTO WTUSER (IDA2A2, NAME, FULLNAME, EMAIL) KEY (IDA2A2) VALUES (1, 'Administrator', 'Administrator', 'admin@example.com');

-- a numeric attribute kept in a typeInfo column (for the delete listeners of the flex type service)
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS PTC_DBL_1 DOUBLE;
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTSCOPE, COLUMNNAME) VALUES
 (1011, 100, 'thickness', 'Thickness', 'float', 'MATERIAL', 'PTC_DBL_1');
INSERT INTO FLEXVIEWATTRIBUTE (VIEWID, TYPEID, ATTKEY) VALUES (1, 100, 'thickness'), (1, 100, 'name'), (2, 101, 'content'), (3, 401, 'sizeCount');

-- product, season link and placeholder types; Product\Apparel is synchronized with Placeholder\Apparel
DELETE FROM FLEXTYPEREFERENCE;
DELETE FROM FLEXTYPELAYOUT;
INSERT INTO FLEXTYPE (IDA2A2, PARENTID, TYPENAME, DISPLAYNAME, TYPECLASS) VALUES
 (400, NULL, 'Product', NULL, 'com.calrinor.wc.product.LCSProduct'),
 (401, 400, 'Apparel', 'Apparel Products', NULL),
 (450, NULL, 'Product Season', NULL, 'com.calrinor.wc.season.LCSProductSeasonLink'),
 (500, NULL, 'Placeholder', NULL, 'com.calrinor.wc.placeholder.Placeholder'),
 (501, 500, 'Apparel', 'Apparel', NULL);
INSERT INTO FLEXTYPEREFERENCE (TYPEID, REFKEY, REFTYPEID) VALUES (401, 'SYNCH_TYPE_ID', '501'), (501, 'SYNCH_TYPE_ID', '401');
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTTOOLTIP, ADDTLPARAMS) VALUES
 (4011, 401, 'fit', 'Fit (product)', 'text', 'How it fits', 'SYNCHRONIZED=true;DESCRIPTION=How the garment sits'),
 (4012, 401, 'sizeCount', 'Sizes', 'integer', NULL, NULL),
 (5011, 501, 'fit', 'Fit', 'text', NULL, NULL),
 (5012, 501, 'sizeCount', 'Sizes', 'integer', NULL, NULL),
 (5013, 501, 'cut', 'Cut', 'text', NULL, NULL);
INSERT INTO FLEXTYPELAYOUT (TYPEID, NAME, DISPLAYNAME) VALUES (401, 'Main', 'Main product layout'), (501, 'Main', 'Main');

-- a composite attribute (parts with percentages)
ALTER TABLE LCSMATERIAL ADD COLUMN IF NOT EXISTS BLEND VARCHAR(400);
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTSCOPE, ATTVALUELIST, ATTDEFAULTVALUE) VALUES
 (1012, 100, 'blend', 'Blend', 'composite', 'MATERIAL', 'cotton=Cotton;poly=Polyester', 'cotton 60|~*~|poly 40');
