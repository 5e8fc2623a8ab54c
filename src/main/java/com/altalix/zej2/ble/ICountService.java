/*
 * Declares one method that returns a count as an int.
 */
package com.altalix.zej2.ble;

public interface ICountService {    
     public int getCount() ;    
}
