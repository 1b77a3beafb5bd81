/*
 * Derives a column's lower-cased type and its nullable, primary-key and autoincrement flags from
 * its SQL definition text. All parsing happens in the constructor, using plain substring searches.
 */
package com.selvilor.sqleditor;

import java.io.Serializable;

public final class ColumnInfo implements Serializable {
	
	final DatabaseFile owner; 

	private String name;
	private String type;
	private String definition;
	/**
	 * Stays true unless "not null" turns up after the type.
	 */
	private boolean nullable = true;
	private boolean primaryKey;
	private boolean autoIncrement;

	public ColumnInfo(DatabaseFile db, String columnName, String columnDefinition)
	{
		owner = db;
		name = columnName;
		if (columnDefinition != null)
		{
			definition = columnDefinition;
			// Example "age INTEGER NOT NULL": index 0 and index2 3; the next space is at 11, so
			// type "integer" and constraints "not null", which makes nullable false.
			int index = columnDefinition.indexOf(columnName);
			int index2 = columnDefinition.indexOf(' ', index + columnName.length());
			if (index >= 0 && index2 >= 0)
			{
				String typeTemp = columnDefinition.substring(index + columnName.length());
				try
				{
					// Type parsing runs unless the text right after the name equals "unique",
					// ignoring case.
					if (typeTemp.compareToIgnoreCase("unique") != 0)
					{
						index = columnDefinition.indexOf(' ', index2 + 1);
						// With no second space, as in "age INTEGER", the rest is the type and the
						// flags keep their defaults.
						if (index == -1)
							type = columnDefinition.substring(index2 + 1).toLowerCase();
						else
						{
							type = columnDefinition.substring(index2 + 1, index).toLowerCase();
			
							String constraints = columnDefinition.substring(index + 1).toLowerCase();
							nullable = (constraints.indexOf("not null") == -1);
							primaryKey = (constraints.indexOf("primary key") != -1);
							autoIncrement = (constraints.indexOf("autoincrement") != -1);
						}
					}
			    }
				catch (Exception ex)
				{
				}
			}
		}
		name = name.replaceAll("", "");
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final boolean isNullable()
	{
		return nullable;
	}
	
	public final boolean isAutoIncrement()
	{
		return autoIncrement;
	}
}
