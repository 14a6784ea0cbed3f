-- Source of res/raw/weavedreamdata.db, the app's SQLite database (province/city/district names, bank card prefixes).
-- Rebuild after an edit, from the project root:
--   python3 -c "import sqlite3,os;p='src/main/res/raw/weavedreamdata.db';os.path.exists(p) and os.remove(p);c=sqlite3.connect(p);c.executescript(open('src/main/db/weavedreamdata.sql',encoding='utf-8').read());c.commit()"
CREATE TABLE sys_area (SYS_AREA_ID TEXT PRIMARY KEY, SYS_AREA_NAME TEXT NOT NULL, SYS_AREA_PARENT_ID TEXT NOT NULL);
INSERT INTO sys_area VALUES
 ('110000','北京市','0'),
 ('110100','北京市','110000'),
 ('110101','东城区','110100'), ('110102','西城区','110100'), ('110105','朝阳区','110100'), ('110108','海淀区','110100'),
 ('310000','上海市','0'),
 ('310100','上海市','310000'),
 ('310101','黄浦区','310100'), ('310104','徐汇区','310100'), ('310115','浦东新区','310100'),
 ('320000','江苏省','0'),
 ('320100','南京市','320000'),
 ('320102','玄武区','320100'), ('320106','鼓楼区','320100'),
 ('320500','苏州市','320000'),
 ('320506','吴中区','320500'), ('320508','姑苏区','320500'),
 ('330000','浙江省','0'),
 ('330100','杭州市','330000'),
 ('330102','上城区','330100'), ('330106','西湖区','330100'), ('330108','滨江区','330100'),
 ('330200','宁波市','330000'),
 ('330203','海曙区','330200'), ('330205','江北区','330200'),
 ('440000','广东省','0'),
 ('440100','广州市','440000'),
 ('440104','越秀区','440100'), ('440105','海珠区','440100'), ('440106','天河区','440100'),
 ('440300','深圳市','440000'),
 ('440303','罗湖区','440300'), ('440304','福田区','440300'), ('440305','南山区','440300');
CREATE TABLE bank_info (BANK_CODE TEXT NOT NULL, CODE_LENGTH TEXT NOT NULL);
INSERT INTO bank_info VALUES
 ('中国工商银行','622202'),
 ('中国农业银行','622848'),
 ('中国建设银行','436742'),
 ('中国银行','456351'),
 ('招商银行','622588'),
 ('交通银行','622260');
