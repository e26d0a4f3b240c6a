/*
 * Names Flow Designer hub and flow tables as string constants for code that refers to those
 * tables. As interface fields they are implicitly public static final, so any class implementing
 * the interface can use them unqualified.
 */
package com.glide.util;

public  interface  IFlowDesignerConstants {
	
	/**
	 * Each value is exactly its constant's name in lower case, for example SYS_HUB_FLOW_LOGIC maps
	 * to "sys_hub_flow_logic". New entries should keep that pattern so a reader can predict a
	 * value from its name.
	 */
	String SYS_HUB_ACTION_INSTANCE 			= "sys_hub_action_instance";
	String SYS_HUB_TRIGGER_INSTANCE 		= "sys_hub_trigger_instance";
	String SYS_HUB_FLOW_LOGIC 				= "sys_hub_flow_logic";

	String SYS_HUB_FLOW_COMPONENT         	    = "sys_hub_flow_component";
	String SYS_HUB_SUB_FLOW_INSTANCE    	    = "sys_hub_sub_flow_instance";
	
	String SYS_HUB_ACTION_INPUT  			= "sys_hub_action_input";
	String SYS_HUB_ACTION_OUTPUT     		= "sys_hub_action_output";
	
	String SYS_HUB_FLOW_INPUT 				= "sys_hub_flow_input";
	String SYS_HUB_FLOW_OUTPUT 				= "sys_hub_flow_output";
	
	String SYS_HUB_FLOW_SNAPSHOT 			= "sys_hub_flow_snapshot";
	String SYS_HUB_FLOW_STAGE 				= "sys_hub_flow_stage";
	String SYS_HUB_FLOW_BLOCK		 		= "sys_hub_flow_block";
	String SYS_HUB_ACTION_TYPE_SNAPSHOT		= "sys_hub_action_type_snapshot";
	String SYS_HUB_STEP_INSTANCE	 		= "sys_hub_step_instance";
	String SYS_HUB_STEP_EXT_INPUT	 		= "sys_hub_step_ext_input";
	String SYS_HUB_STEP_EXT_OUTPUT	 		= "sys_hub_step_ext_output";
	String SYS_HUB_FLOW_LOGIC_EXT_INPUT 	= "sys_hub_flow_logic_ext_input";
	String SYS_FLOW_CAT_VARIABLE			= "sys_flow_cat_variable";

	String SYS_FLOW_TRIGGER_AUTO_SCRIPT 	= "sys_flow_trigger_auto_script";
	String SYS_FLOW_TRIGGER_PLAN 			= "sys_flow_trigger_plan";
	String SYS_FLOW_SUBFLOW_PLAN 			= "sys_flow_subflow_plan";
	
	String SYS_FLOW_TIMER_TRIGGER           = "sys_flow_timer_trigger";
	String SYS_FLOW_CAT_VARIABLE_MODEL      = "sys_flow_cat_variable_model";
	
	String SYS_HUB_ACTION_PLAN              = "sys_hub_action_plan";
	String SYS_HUB_PILL_COMPOUND            = "sys_hub_pill_compound";
}
