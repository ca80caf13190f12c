/*
 * Pairs a property's details and type with the task id and partner metadata from Response. By
 * default the task id is empty and the metadata is null.
 */
package com.welsavel.ignite.cl.aidl.client.models

class PropertiesResponse constructor(
    val propertyDetails: PropertyDetails,
    val type: PropertyType,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(
    taskId,
    partnerMetaData
) {

    override fun toString(): String {
        // Prints the name, the value and the expiration epoch value from propertyDetails, not the
        // whole details object.
        return "PropertiesResponse(PropertyType = $type, PropertyName = ${propertyDetails.propertyName}, PropertyValue = ${propertyDetails.propertyValue}, RefreshTIme in epoch time= ${propertyDetails.expiration})"
    }

}
