/*
 * Stores and reads the app's local records through one xUtils DbUtils handle: users, convenient
 * locks, devices and red-point counts, each filtered by ucode, eid, uid, etype or dataType. The
 * constructor must run first, because it creates the shared handle, upgrades the device table and
 * creates three of the tables. Every method catches DbException and only prints it, so a failed
 * write gives the caller no sign. A failed lookup returns null, except getECLockList, which
 * returns a list.
 */
package com.altalix.zej2.db;

import android.content.Context;
import android.util.Log;

import com.altalix.zej2.models.ConvenientLockModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DBDao {
	// 数据库功能类对象
	public static DbUtils db;
	// 上下文
	public Context context;

	public DBDao(Context context) {
		this.context = context;
		// The file is opened at schema version 2, and the listener does its work only when the
		// stored version differs. All ten ALTER statements sit in one try, so the first one that
		// throws (for example on a column that already exists) skips the rest, and the error is
		// only printed.
		db = DbUtils.create(context, "combisElvt.db", 2,new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils dbUtils, int oldVersion,int newVersion) {
				Log.e("TAG", "oldVersion--------------" + oldVersion);
				Log.e("TAG", "newVersion--------------" + newVersion);
				if (newVersion != oldVersion) {
					// 版本变化时为设备表补充新增的列
					try {
						// Each statement adds one column to the table mapped from GetDevListModel;
						// the name comes from TableUtils, so the SQL follows that model's table
						// name.
						String sql_add = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN dataType integer";
						dbUtils.execNonQuery(sql_add);

						String sql_add1 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN createTime TEXT";
						dbUtils.execNonQuery(sql_add1);

						String sql_add2 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN ceid integer";
						dbUtils.execNonQuery(sql_add2);

						String sql_add3 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN installNote TEXT";
						dbUtils.execNonQuery(sql_add3);

						String sql_add4 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN status integer";
						dbUtils.execNonQuery(sql_add4);

						String sql_add5 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN smCname TEXT";
						dbUtils.execNonQuery(sql_add5);

						String sql_add6 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN installerName TEXT";
						dbUtils.execNonQuery(sql_add6);

						String sql_add7 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN installerPhone TEXT";
						dbUtils.execNonQuery(sql_add7);

						String sql_add8 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN smCmid integer";
						dbUtils.execNonQuery(sql_add8);

						String sql_add9 = "ALTER TABLE "+ TableUtils.getTableName(GetDevListModel.class)+ " ADD COLUMN name TEXT";
						dbUtils.execNonQuery(sql_add9);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}				
			}
		});
		// Only these three model tables are created here; a DbException is printed and
		// construction still completes.
		try {
			db.createTableIfNotExist(GetDevListModel.class);
			db.createTableIfNotExist(LoginDataModel.class);
			db.createTableIfNotExist(ConvenientLockModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
/*********************************用户表**********************************************************/
	/**
	 * 添加用户  / 更新用户
	 * @param loginDataModel
	 */
	public void saveUser(LoginDataModel loginDataModel) {
		try {
			// saveOrUpdate handles both adding and updating in one call. As in every method here,
			// a failure is only printed, so the caller cannot tell that the write did not happen.
			db.saveOrUpdate(loginDataModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除用户
	 */
	public void deleteUser() {
		try {
			db.deleteAll(LoginDataModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新用户
	 * @param ucode
	 */
	public void updUser(LoginDataModel loginDataModel,String ucode) {
		try {
			// Rows are matched by the ucode argument rather than by a field of the model, so the
			// model's values go to whichever user row has that ucode.
			db.update(loginDataModel, WhereBuilder.b("ucode", "=", ucode));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查找用户
	 * @param ucode
	 * @return
	 */
	public LoginDataModel getUser(String ucode) {
		LoginDataModel userModel = null;
		try {
			// findFirst takes the first matching row, so the result is null when nothing matched
			// or when the query threw.
			userModel = db.findFirst(Selector.from(LoginDataModel.class).where("ucode", "=", ucode));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userModel;
	}
	/**
	 * 查询所有用户
	 * @return
	 */
	public ArrayList<LoginDataModel> getUserAll() {
		List<LoginDataModel> listUser = null;
		try {
			listUser = db.findAll(Selector.from(LoginDataModel.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The List from findAll is cast to ArrayList; if the query threw, the null is returned
		// unchanged.
		return (ArrayList<LoginDataModel>) listUser;
	}
	/**
	 * 按ucode删除用户
	 * @param ucode
	 */
	public void deleteUserModel(String ucode) {
		try {
			db.delete(LoginDataModel.class,WhereBuilder.b("ucode", "=", ucode));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
/***********************************便捷锁代码*****************************************************/
	/**
	 *保存便捷锁
	 * @param convenientLockModel
	 */
	public void saveConvenientLock(ConvenientLockModel convenientLockModel) {
		try {
			db.saveOrUpdate(convenientLockModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 按eid删除便捷锁
	 * @param eid
	 */
	public void deleteConvenientModel(String eid) {
		try {
			db.delete(ConvenientLockModel.class,WhereBuilder.b("eid", "=", eid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除所有便捷锁
	 */
	public void deleteConvenientLock() {
		try {
			db.deleteAll(ConvenientLockModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新便捷锁
	 * @param convenientLockModel
	 */
	public void updConvenientLock(ConvenientLockModel convenientLockModel) {
		try {
			// The key comes from the model's own eid field, while updUser takes its key as a
			// separate argument.
			db.update(convenientLockModel,WhereBuilder.b("eid", "=", convenientLockModel.eid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 按eid,uid查询便捷锁
	 * @param eid
	 * @param uid
	 * @return
	 */
	public ConvenientLockModel getConvenientLockModel(String eid,String uid) {
		ConvenientLockModel convenientLockModel = null;
		try {
			// Both eid and uid must match, so a lock stored under another uid is not returned.
			convenientLockModel = db.findFirst(Selector.from(ConvenientLockModel.class).where("eid", "=", eid).and(WhereBuilder.b("uid", "=", uid)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return convenientLockModel;
	}
	/**
	 * 查询所有便捷锁
	 * @return
	 */
	public ArrayList<ConvenientLockModel> getConvenientLockAll() {
		List<ConvenientLockModel> listConvenientLock = null;
		try {
			listConvenientLock = db.findAll(Selector.from(ConvenientLockModel.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (ArrayList<ConvenientLockModel>)listConvenientLock;
	}
	
	

	
	
/************************************设备表*******************************************************************/

	/**
	 * 保存设备
	 * @param devModel
	 */
	public void saveDevModel(GetDevListModel devModel) {
		try {
			db.saveOrUpdate(devModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除所有设备
	 */
	public void deleteDev() {
		try {
			db.deleteAll(GetDevListModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除设备
	 * @param eid
	 */
	public void deleteDevModel(String eid) {
		try {
			db.delete(GetDevListModel.class,WhereBuilder.b("eid", "=", eid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新设备
	 * @param devModel
	 */
	public void updDevModel(GetDevListModel devModel) {
		try {
			// Keyed on the model's eid, so a device whose eid is not stored yet is not inserted by
			// this call.
			db.update(devModel, WhereBuilder.b("eid", "=",devModel.eid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 查询设备
	 * @param eid
	 * @return
	 */
	public GetDevListModel getDev(String eid) {
		GetDevListModel devModel = null;
		try {
			devModel = db.findFirst(Selector.from(GetDevListModel.class).where("eid", "=", eid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return devModel;
	}
	/**
	 * 获取该用户dataType为0的所有设备
	 * @param uid
	 * @return
	 */
	public ArrayList<GetDevListModel> getElockFromAll(String uid) {

		List<GetDevListModel> listALLDev = null;
		try {
			// Rows with dataType 0 for this uid; getClockFromAll is the same query with dataType
			// 1.
			listALLDev = db.findAll(Selector.from(GetDevListModel.class).where("uid", "=", uid)
					.and(WhereBuilder.b("dataType", "=", 0)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (ArrayList<GetDevListModel>)listALLDev;
	}
	
	/**
	 * 获取该用户dataType为1的所有设备（时钟）
	 * @param uid
	 * @return
	 */
	public ArrayList<GetDevListModel> getClockFromAll(String uid) {

		List<GetDevListModel> listALLDev = null;
		try {
			listALLDev = db.findAll(Selector.from(GetDevListModel.class).where("uid", "=", uid)
					.and(WhereBuilder.b("dataType", "=", 1)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (ArrayList<GetDevListModel>)listALLDev;
	}
	
	/**
	 * 获取指定etype的设备，再加上所有dataType为1的设备（时钟）
	 * @param uid
	 *        etype  锁类型
	 * @return
	 */
	public ArrayList<GetDevListModel> getECLockList(String uid,int etype) {
		// Because this starts as an empty list, the method returns an empty list rather than null
		// on failure. Both queries run before anything is added, so if the second one throws, the
		// rows of the first are lost as well.
		List<GetDevListModel> listECLockList = new ArrayList<GetDevListModel>();
		try {
			// Worked case with etype 3: a lock and a clock of etype 3 both come from this query. A
			// clock of etype 5 comes from the next query, and a lock of etype 5 from neither.
			List<GetDevListModel> listALLDev2 = db.findAll(Selector.from(GetDevListModel.class).where("uid", "=", uid)
					.and(WhereBuilder.b("etype", "=", etype)));
			// Clocks whose etype matches are already in the first list, so they are left out here.
			List<GetDevListModel> listClock = db.findAll(Selector.from(GetDevListModel.class).where("uid", "=", uid)
					.and(WhereBuilder.b("dataType", "=", 1))
					.and(WhereBuilder.b("etype", "!=", etype)));
			// findAll can yield null, so each list is checked before it is added; rows from the
			// etype query come first in the result.
			if (listALLDev2!=null) {
				listECLockList.addAll( listALLDev2);
			}
			if (listClock!=null) {
				listECLockList.addAll( listClock);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (ArrayList<GetDevListModel>)listECLockList;
	}
	
	
/************************************小红点表*******************************************************************/

	/**
	 * 保存小红点数目类
	 * @param redPointNumberModel
	 */
	public void saveRedpointNumberModel(RedPointNumberModel redPointNumberModel)
	{
		try {
			db.saveOrUpdate(redPointNumberModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除所有小红点数目类
	 */
	public void deleteRedPointNumber() {
		try {
			db.deleteAll(RedPointNumberModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 按ucode删除小红点数目类
	 */
	public void deleteRedPointNumberByUid(String ucode) {
		try {
			// Rows are matched on the ucode column, using the argument.
			db.delete(RedPointNumberModel.class,WhereBuilder.b("ucode", "=", ucode));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新小红点数目类
	 * @param redPointNumberModel
	 */
	public void updRedpointNumberModel(RedPointNumberModel redPointNumberModel) {
		try {
			// Keyed on the model's ucode field, the same column used for lookup and deletion in
			// this section.
			db.update(redPointNumberModel, WhereBuilder.b("ucode", "=",redPointNumberModel.ucode));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查询小红点数目表
	 * @param ucode
	 * @return
	 */
	public RedPointNumberModel getRedPointNumberModel(String ucode) {
		RedPointNumberModel redPointNumberModel = null;
		try {
			redPointNumberModel = db.findFirst(Selector.from(RedPointNumberModel.class).where("ucode", "=", ucode));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return redPointNumberModel;
	}

	
}
