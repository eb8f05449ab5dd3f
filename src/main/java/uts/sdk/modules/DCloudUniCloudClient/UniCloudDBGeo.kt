/*
 * Builds geometries as the JSON of a one-stage chain, with UniCloudDBGeo as the factory the
 * database hands out.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.utsArrayOf

/**
 * A geometry is the JSON of its stage.
 */
open class Geometry(json: UTSJSONObject) : UTSJSONObject(json.toMap())

/**
 * Because push returns a new Stages, geoStages stays empty and each point holds exactly one stage;
 * Point(1, 2) carries [1, 2] as its param.
 */
open class GeoPoint(longitude: Number, latitude: Number) : Geometry(geoStages.push(
    Stage(
      "Point",
      utsArrayOf(longitude, latitude)
    )
  ).toJSON()
)

/**
 * Factories for the geometry types; each call builds a new geometry.
 */
open class UniCloudDBGeo {
  companion object {
    fun Point(longitude: Number, latitude: Number): GeoPoint = GeoPoint(longitude, latitude)
    fun LineString(points: UTSArray<GeoPoint>): GeoLineString = GeoLineString(points)
  }
}
