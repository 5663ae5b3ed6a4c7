/*
 * A connection spec whose user name and password come from EISConnectionSpec. toString shows only
 * the user name.
 */
package com.evlavel.ra.siebel.eai.cci;

import com.evlavel.eis.cci.EISConnectionSpec;

public class SiebelConnectionSpec extends EISConnectionSpec {

	public SiebelConnectionSpec() {

	}

	public SiebelConnectionSpec(String userName, String password) {
		super(userName, password);
	}

	public String toString() {

		return "SiebelConnectionSpec(Username: " + getUserName() + ")";
	}

	public boolean equals(Object obj) {

		boolean equalFlag = false;
		if (obj instanceof SiebelConnectionSpec) {

			SiebelConnectionSpec oSpec = (SiebelConnectionSpec) obj;
			// Equal only when user names and passwords both match and this spec's values are
			// non-null; a spec with a null user name equals no spec, not even itself.
			if (this.getUserName() != null && this.getUserName().equals(oSpec.getUserName()) && this.getPassword() != null
					&& this.getPassword().equals(oSpec.getPassword()))

				equalFlag = true;

		}
		return equalFlag;
	}
}
