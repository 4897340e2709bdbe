/*
 * Reads and writes the app's local SQLite tables through one DBAdapter, and turns query results
 * into DTOs and string lists for screens and spinners. The write methods pass a table name,
 * ContentValues and a raw where clause straight to the adapter. The read methods build SQL
 * strings, run them with executeRawQuery, copy columns by name into fresh objects and close the
 * cursor. Every read method except getUser catches any exception, prints its stack trace and
 * returns what it had built so far, so the caller gets an empty list, an empty string or false
 * instead of an error. getDealers and getCarpenters filter by the static Utils.userInfoDTO, which
 * must be set before they are called.
 */
package com.org.euroapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.org.euroapp.Utility.Utils;
import com.org.euroapp.dtos.AddProductForOrderDTO;
import com.org.euroapp.dtos.CarpenterDTO;
import com.org.euroapp.dtos.CityDTO;
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.dtos.PackageRangeDTO;
import com.org.euroapp.dtos.ProductDTO;
import com.org.euroapp.dtos.StateDTO;
import com.org.euroapp.dtos.UserInfoDTO;

import java.util.ArrayList;

public class DBQueries implements DBConstant
{
	Context context;
	/**
	 * Every query and write in this class goes through this adapter; the constructor creates it
	 * once per DBQueries and it is never replaced.
	 */
	DBAdapter dbAdapter;
	
	public DBQueries(Context context)
	{
		this.context = context;
		dbAdapter = new DBAdapter(context);
	}
	
	
	/**
	 * Inserts data into DB
	 * 
	 * @param tableName Database table name
	 * @param values ContentValues objects
	 * @return new DB row record Id
	 * 
	 */
	public long insertIntoDB(String tableName, ContentValues values)
	{
		return dbAdapter.insertIntoTable(tableName, values);
	}
	
	/**
	 * Updates data into DB
	 * 
	 * @param tableName Database table name
	 * @param values ContentValues objects
	 * @param whereCondition Where condition
	 */
	public long updateIntoDB(String tableName, ContentValues values, String whereCondition)
	{
		// whereCondition is used as the adapter's whole where clause, so any values in it must
		// already be quoted and formatted as SQL text by the caller.
		return dbAdapter.updateIntoTable(tableName, values, whereCondition);
	}
	
	/**
	 * Deletes the rows of tablename that match the raw SQL clause whereQuery, and returns the int
	 * result reported by the adapter.
	 */
	public int deleteRow(String tablename, String whereQuery)
	{
		return dbAdapter.deleteFromTable(tablename, whereQuery);
	}
	
	/**
	 * Only the first row of table_user_master is read, so that table is treated as holding a
	 * single user. If there are no rows, or the cursor is null, the method returns a freshly
	 * constructed object with default field values, never null. There is no try block here, so a
	 * query error reaches the caller.
	 */
	public UserInfoDTO getUser()
	{
		UserInfoDTO userInfoDTO = new UserInfoDTO();
		Cursor cursor = dbAdapter.executeRawQuery("select * from table_user_master");
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				userInfoDTO.user_id=cursor.getInt(cursor.getColumnIndex("user_id"));
				userInfoDTO.profile_id=cursor.getInt(cursor.getColumnIndex("profile_id"));
				userInfoDTO.user_type_id=cursor.getInt(cursor.getColumnIndex("user_type_id"));
				userInfoDTO.first_name=cursor.getString(cursor.getColumnIndex("first_name"));
				userInfoDTO.last_name=cursor.getString(cursor.getColumnIndex("last_name"));
				// Mapping goes by column name, not by field name: the column user_email fills the
				// field user_mail.
				userInfoDTO.user_mail=cursor.getString(cursor.getColumnIndex("user_email"));
				userInfoDTO.mobile=cursor.getString(cursor.getColumnIndex("mobile"));
				userInfoDTO.address=cursor.getString(cursor.getColumnIndex("address"));
				userInfoDTO.user_type=cursor.getString(cursor.getColumnIndex("user_type"));
				userInfoDTO.user_subtype=cursor.getString(cursor.getColumnIndex("user_subtype"));
				userInfoDTO.user_created_date=cursor.getString(cursor.getColumnIndex("user_createdate"));
				userInfoDTO.flag=cursor.getString(cursor.getColumnIndex("flag"));
			}
			
			cursor.close();
		}
		return userInfoDTO;
	}
	
	/**
	 * Builds spinner labels of the form "city (state)", one per city row, in the order the city
	 * query returns them. Each city runs a second query on table_state_master by its state_id, so
	 * N cities cost N+1 queries.
	 */
	public ArrayList<String> getCityStateForWorksheet()
	{
		ArrayList<String> worksheetForSpinnerList = new ArrayList<String>();
		try
		{
			Cursor cityCursor = dbAdapter.executeRawQuery("select * from table_city_master");
			if(cityCursor != null)
			{
				if(cityCursor.getCount() > 0)
				{
					// moveToFirst is needed before the do-while because the loop body reads the
					// current row before the first moveToNext; the getCount check keeps the body
					// from running on an empty result.
					cityCursor.moveToFirst();
					do
					{
						String cityName = cityCursor.getString(cityCursor.getColumnIndex("city_name"));
						// Starts as an empty string, so a city whose state_id has no state row
						// still appears: city X with state_id 9 and no state 9 gives "X ()".
						String stateName="";
						int    stateId = cityCursor.getInt(cityCursor.getColumnIndex("state_id"));
						
						String stateQuery="select state_name from table_state_master where state_id = "+stateId;
						Cursor cursor=dbAdapter.executeRawQuery(stateQuery);
						if(cursor!=null)
						{
							if(cursor.getCount()>0)
							{
								cursor.moveToFirst();
									stateName=cursor.getString(cursor.getColumnIndex("state_name"));	
							}
							cursor.close();
						}
					    worksheetForSpinnerList.add(cityName+" ("+stateName+")");
					}while (cityCursor.moveToNext());
				}
				cityCursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return worksheetForSpinnerList;
	}
	
	/**
	 * Returns the cities whose state_id equals stateID. The int is joined into the SQL text, so 4
	 * gives "... where state_id = 4". A state with no cities yields an empty list.
	 */
	public ArrayList<CityDTO> getCities(int stateID)
	{
		ArrayList<CityDTO> citiesList = new ArrayList<CityDTO>();
		try
		{
			String query = "select * from table_city_master where state_id = "+stateID;
			Cursor cursor = dbAdapter.executeRawQuery(query);
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						CityDTO citiesData = new CityDTO();
						citiesData.city_id         = cursor.getInt(cursor.getColumnIndex("city_id"));
						citiesData.city_name       = cursor.getString(cursor.getColumnIndex("city_name"));
						citiesData.state_id   = cursor.getInt(cursor.getColumnIndex("state_id"));

						citiesList.add(citiesData);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return citiesList;
	}
	
	/**
	 * Lists every state row in query order with its id and name; an empty table or any exception
	 * gives an empty list.
	 */
	public ArrayList<StateDTO> getStates()
	{
		ArrayList<StateDTO> statesList = new ArrayList<StateDTO>();
		try
		{
			Cursor cursor = dbAdapter.executeRawQuery("select * from table_state_master");
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						StateDTO statesData = new StateDTO();
						statesData.state_id                   = cursor.getInt(cursor.getColumnIndex("state_id"));
						statesData.state_name                 = cursor.getString(cursor.getColumnIndex("state_name"));
						statesList.add(statesData);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return statesList;
	}
	
	/**
	 * Reads the whole product table, copying each row's id, name and description into its own
	 * ProductDTO.
	 */
	public ArrayList<ProductDTO> getProducts()
	{
		ArrayList<ProductDTO> productList = new ArrayList<ProductDTO>();
		try
		{
			Cursor cursor = dbAdapter.executeRawQuery("select * from table_product_master");
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						ProductDTO productDTO     = new ProductDTO();
						productDTO.product_id     = cursor.getInt(cursor.getColumnIndex("product_id"));
						productDTO.product_name   = cursor.getString(cursor.getColumnIndex("product_name"));
						productDTO.product_desc   = cursor.getString(cursor.getColumnIndex("product_desc"));
						productList.add(productDTO);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return productList;
	}
	
	/**
	 * package_range is read with getInt, so each range comes back as a whole number.
	 */
	public ArrayList<PackageRangeDTO> getPackageRanges()
	{
		ArrayList<PackageRangeDTO> packageRangesList = new ArrayList<PackageRangeDTO>();
		try
		{
			Cursor cursor = dbAdapter.executeRawQuery("select * from table_package_range");
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						PackageRangeDTO packageRangeDTO = new PackageRangeDTO();
						packageRangeDTO.package_id          = cursor.getInt(cursor.getColumnIndex("package_id"));
						packageRangeDTO.package_range       = cursor.getInt(cursor.getColumnIndex("package_range"));
						packageRangeDTO.package_desc        = cursor.getString(cursor.getColumnIndex("package_desc"));
						packageRangesList.add(packageRangeDTO);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return packageRangesList;
	}
	
	/**
	 * Reads the same table as getProducts, but reads product_id with getString, so the DTO holds
	 * the id as text (integer 7 becomes "7"). No description is copied.
	 */
	public ArrayList<AddProductForOrderDTO> getProductsForOrderCollection()
	{
		ArrayList<AddProductForOrderDTO> productList = new ArrayList<AddProductForOrderDTO>();
		try
		{
			Cursor cursor = dbAdapter.executeRawQuery("select * from table_product_master");
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						AddProductForOrderDTO productDTO     = new AddProductForOrderDTO();
						productDTO.product_id     = cursor.getString(cursor.getColumnIndex("product_id"));
						productDTO.product_name   = cursor.getString(cursor.getColumnIndex("product_name"));
						productList.add(productDTO);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return productList;
	}
	
	/**
	 * Returns only the dealers whose user_id equals the id in the static Utils.userInfoDTO. If
	 * that object is null, the field access throws inside the try, the exception is caught, and
	 * the list comes back empty.
	 */
	public ArrayList<DealerDTO> getDealers()
	{
		ArrayList<DealerDTO> dealerList = new ArrayList<DealerDTO>();
		try
		{
			Cursor cursor = dbAdapter.executeRawQuery("select * from table_dealer_master where user_id = "+Utils.userInfoDTO.user_id);
			if(cursor != null)
			{
				// Logs the row count at error level under the EURO_APP tag on every call,
				// including when the count is zero.
				Log.e("EURO_APP", "CURSOR.GETCOUNT()-----------> "+cursor.getCount());
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						DealerDTO dealerDTO            = new DealerDTO();
						dealerDTO.dealer_id            = cursor.getString(cursor.getColumnIndex("dealer_id"));
						dealerDTO.dealer_name          = cursor.getString(cursor.getColumnIndex("dealer_name"));
						dealerDTO.dealer_address       = cursor.getString(cursor.getColumnIndex("dealer_address"));
						dealerDTO.dealer_state         = cursor.getString(cursor.getColumnIndex("dealer_state"));
						dealerDTO.dealer_city          = cursor.getString(cursor.getColumnIndex("dealer_city"));
						dealerDTO.dealer_email         = cursor.getString(cursor.getColumnIndex("dealer_email"));
						dealerDTO.dealer_phone         = cursor.getString(cursor.getColumnIndex("dealer_phone"));
						// created_by is the only column read as an int here; the dealer id and all
						// other fields are kept as strings.
						dealerDTO.dealer_created_by    = cursor.getInt(cursor.getColumnIndex("created_by"));
						dealerList.add(dealerDTO);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dealerList;
	}
	
	/**
	 * Mirrors getDealers for table_crapenter_master. It depends on Utils.userInfoDTO being set in
	 * the same way and returns an empty list when it is not.
	 */
	public ArrayList<CarpenterDTO> getCarpenters()
	{
		ArrayList<CarpenterDTO> carpenterList = new ArrayList<CarpenterDTO>();
		try
		{
			Cursor cursor = dbAdapter.executeRawQuery("select * from table_crapenter_master where user_id = "+Utils.userInfoDTO.user_id);
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do
					{
						CarpenterDTO carpenterDTO            = new CarpenterDTO();
						carpenterDTO.carpenter_id            = cursor.getString(cursor.getColumnIndex("carpenter_id"));
						carpenterDTO.carpenter_name          = cursor.getString(cursor.getColumnIndex("carpenter_name"));
						carpenterDTO.carpenter_address       = cursor.getString(cursor.getColumnIndex("carpenter_address"));
						// The column carpenter_email fills the DTO field carpenter_emailid.
						carpenterDTO.carpenter_emailid       = cursor.getString(cursor.getColumnIndex("carpenter_email"));
						carpenterDTO.carpenter_phone         = cursor.getString(cursor.getColumnIndex("carpenter_phone"));
						carpenterDTO.carpenter_state         = cursor.getString(cursor.getColumnIndex("carpenter_state"));
						carpenterDTO.carpenter_city          = cursor.getString(cursor.getColumnIndex("carpenter_city"));
						carpenterDTO.carpenter_created_by    = cursor.getInt(cursor.getColumnIndex("created_by"));
						carpenterList.add(carpenterDTO);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return carpenterList;
	}
	
	/**
	 * city_id arrives as text and is parsed with Long.parseLong before it goes into the query, so
	 * "12" gives "... where city_id =12". A null or non-numeric id throws NumberFormatException,
	 * which is caught, and the result stays "". An id with no matching row also returns "".
	 */
	public String getCityFromId(String city_id)
	{
		String city = "";
		
		try
		{
			String query = "select city_name from table_city_master where city_id ="+Long.parseLong(city_id);
		
			Cursor cursor = dbAdapter.executeRawQuery(query);
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					city = cursor.getString(cursor.getColumnIndex("city_name"));
				}
				
				cursor.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return city;
	}
	
	/**
	 * Works like getCityFromId against table_state_master and returns "" for an id that cannot be
	 * parsed or is not found. It also logs the query, the row count and the final name at error
	 * level.
	 */
	public String getStateFromId(String state_id)
	{
		String state_name = "";
		
		try
		{
			String query = "select state_name from table_state_master where state_id ="+Long.parseLong(state_id);
			Log.e("EURO_APP", "State Query: "+query);
			Cursor cursor = dbAdapter.executeRawQuery(query);
			if(cursor != null)
			{
				Log.e("EURO_APP", "Cursor count: "+cursor.getCount());
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					state_name = cursor.getString(cursor.getColumnIndex("state_name"));
				}
				
				cursor.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		Log.e("EURO_APP", "state_name: "+state_name);
		return state_name;
	}
	
	/**
	 * Returns true when at least one row has this dealer_id, across all users, since no user_id
	 * filter is applied. A non-numeric id or any query error leaves the result false.
	 */
	public boolean isDealerExist(String dealer_id)
	{
		boolean isExist = false;
		try
		{
			String query = "select * from table_dealer_master where dealer_id="+Long.parseLong(dealer_id);
			Cursor cursor = dbAdapter.executeRawQuery(query);
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					isExist = true;
				}
				cursor.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isExist;
	}
	
	/**
	 * Makes the same check as isDealerExist against table_crapenter_master, keyed by carpenter_id,
	 * with the same false result for a non-numeric id.
	 */
	public boolean isCarpenterExist(String carpenter_id)
	{
		boolean isExist = false;
		try
		{
			String query = "select * from table_crapenter_master where carpenter_id="+Long.parseLong(carpenter_id);
			Cursor cursor = dbAdapter.executeRawQuery(query);
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					isExist = true;
				}
				cursor.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isExist;
	}
}
