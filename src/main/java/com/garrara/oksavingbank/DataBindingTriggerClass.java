/*
 * An empty class in the app package that declares no members.
 */
package com.garrara.oksavingbank;

public class DataBindingTriggerClass {

}
