-- Report views for the REST views service: a Material type with a Fabric sub type, a user
-- "alice" in group "Designers", views of the type, of alice and of Designers, and default views
-- (one for a complex search of materials with the Fabric sub type).
-- Load it into the run's database with -Dwt.pds.load=<this file> (see README).
DELETE FROM FLEXTYPEATTRIBUTE;
DELETE FROM FLEXTYPE;
DELETE FROM FLEXTYPESCOPE;
DELETE FROM COLUMNLIST;
DELETE FROM FLEXPREFERENCE;
DELETE FROM WTGROUPMEMBER;
DELETE FROM WTGROUP;
DELETE FROM WTUSER;
INSERT INTO FLEXTYPESCOPE (SCOPEDEFINITION, SCOPE, OBJECTLEVEL, TABLENAME, CLASSNAME, SORTINGNUMBER) VALUES
 ('MATERIAL', 'MATERIAL', NULL, 'LCSMATERIAL', 'com.calrinor.wc.material.LCSMaterial', 1);
INSERT INTO FLEXTYPE (IDA2A2, PARENTID, TYPENAME, TYPECLASS, SCOPEDEFINITION) VALUES
 (100, NULL, 'Material', 'com.calrinor.wc.material.LCSMaterial', 'MATERIAL'),
 (101, 100, 'Fabric', NULL, NULL);
INSERT INTO FLEXTYPEATTRIBUTE (IDA2A2, TYPEID, ATTKEY, ATTDISPLAY, ATTVARIABLETYPE, ATTSCOPE) VALUES
 (1001, 100, 'name', 'Name', 'text', 'MATERIAL');
INSERT INTO WTUSER (IDA2A2, NAME, FULLNAME, EMAIL) VALUES (5001, 'alice', 'Alice Example', 'alice@example.com'), (5002, 'bob', 'Bob Example', 'bob@example.com');
INSERT INTO WTGROUP (IDA2A2, NAME) VALUES (6001, 'Designers'), (6002, 'View Administrators'), (6003, 'Buyers');
INSERT INTO WTGROUPMEMBER (GROUPNAME, MEMBERNAME) VALUES ('Designers', 'alice'), ('View Administrators', 'bob');
INSERT INTO COLUMNLIST (IDA2A2, CLASSNAMEA2A2, DISPLAYNAME, RELEVANTACTIVITY, PERSISTEDTYPE, IDA3PRINCIPALREFERENCE) VALUES
 (7001, 'com.calrinor.wc.report.ColumnList', 'All materials', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', NULL),
 (7002, 'com.calrinor.wc.report.ColumnList', 'My materials', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', 5001),
 (7003, 'com.calrinor.wc.report.ColumnList', 'Design review', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', 6001),
 (7004, 'com.calrinor.wc.report.ColumnList', 'Buying', 'FIND_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', 6003),
 (7005, 'com.calrinor.wc.report.ColumnList', 'Fabric BOM', 'EDIT_BOM', 'OR:com.calrinor.wc.flextype.FlexType:101', NULL),
 (7006, 'com.calrinor.wc.report.ColumnList', 'Materials with fabrics', 'FIND_ADVANCED_MATERIAL', 'OR:com.calrinor.wc.flextype.FlexType:100', NULL);
INSERT INTO FLEXPREFERENCE (PREFKEY, OWNERNAME, PREFVALUE) VALUES
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:100_FIND_MATERIAL_DESIGNERS', NULL, 'OR:com.calrinor.wc.report.ColumnList:7003'),
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:100_FIND_MATERIAL', NULL, 'OR:com.calrinor.wc.report.ColumnList:7001'),
 ('/flex/preferences/OR:com.calrinor.wc.flextype.FlexType:100$101_FIND_ADVANCED_MATERIAL', NULL, 'OR:com.calrinor.wc.report.ColumnList:7006');
