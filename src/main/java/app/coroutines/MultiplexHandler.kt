package app.coroutines

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.util.AmountComparator
import app.database.DatabaseClient
import app.dates.DateKeys
import app.drinks.DrinkRepository
import app.events.EventHelper
import app.paths.PathBuilder
import app.reminder.RecaptchaTokenRequest
import app.runtime.AppConfig
import app.service.DataService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile
import partner.connection.ConnectionCallback
import partner.connection.PartnerConnection
import partner.connection.SyncSession
import partner.connection.SyncState
import java.util.ArrayList
import java.util.HashMap
import org.joda.time.format.DateTimeFormat

class MultiplexHandler : Handler {
    @Suppress("UNCHECKED_CAST")
    private fun _onSyncCompleted(message: Message) {
        var messageObject = message.obj as SyncState
        var context = messageObject.contextRef.get() as Context?
        var lastSyncTime = messageObject.startTime

        // make sure context exists
        if (context == null) {
            DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(lastSyncTime)
            return
        }

        var sync = target as SyncSession
        if(sync.stopped)
            return

        // define sync parameters
        var userData = messageObject.user
        var localEntries = messageObject.listsByKey as HashMap<String, ArrayList<Drink>>
        var cacheMap = messageObject.cacheMap as HashMap<String, HashMap<String, Any?>>
        var extraMap = messageObject.extraMap as HashMap<String, HashMap<String, Any?>>
        var entries = messageObject.entries as ArrayList<DrinkEntry>
        var altEntries = messageObject.altEntries as ArrayList<DrinkEntry>
        var pendingEntries = messageObject.pending as ArrayList<DrinkEntry>
        var settings = messageObject.settings
        var options = messageObject.options as HashMap<String, PartnerConnection>
        var reminderTime = messageObject.reminderTime

        // define time parameters
        var unit = UserProfile.getUnitTypeSafely(settings.profile)
        var lastTime = messageObject.lastTime
        var intervalKey = DateKeys.toKey(reminderTime.start)
        var userPath = android.support.v4.media.session.a_2.x(userData)
        var intervalStart = messageObject.timestamp
        var intervalEnd = messageObject.count

        // filter and remove non-local pending entries
        var allEntries = ArrayList<DrinkEntry>(entries)
        for(pendingEntry in altEntries) {
            // check if still running
            if(sync.stopped)
                return

            var exists = false
            for(entry in entries ) {
                // check if still running
                if (sync.stopped)
                    return

                if (!TextUtils.isEmpty(pendingEntry.id) && pendingEntry.id == entry.id) {
                    exists = true
                    break
                }
            }
            if(!exists) {
                allEntries.add(pendingEntry)
            }
        }

        // get global pending entries to remove
        var globalRemove = ArrayList<DrinkEntry>()
        for(pending in pendingEntries) {
            // check if still running
            if(sync.stopped)
                return

            for (entry in allEntries) {
                // check if still running
                if (sync.stopped)
                    return

                if (!TextUtils.isEmpty(entry.id) && entry.id == pending.id) {
                    globalRemove.add(pending)
                }
            }
        }

        // remove pending entries
        pendingEntries.removeAll(globalRemove)

        // check if still running
        if(sync.stopped)
            return

        // define lists
        var migratedLocal = HashMap<String, DrinkEntry>()
        var serverEntries = ArrayList<DrinkEntry>()

        for ((_, connector) in options) {
            // get the connection
            var partnerConnection = connector as PartnerConnection

            // get info about the connection
            var info = partnerConnection.info
            var partnerID = info.uniqueId

            // get the partner entries
            var partnerOld = localEntries[partnerID]
            if (partnerOld == null) {
                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(lastSyncTime)
                continue
            }

            // collect the entries to delete
            var remove = HashMap<String, Any?>()
            var partnerRemove = extraMap[partnerID]
            var partnerCached = cacheMap[partnerID]

            // add cached and removed
            if(partnerCached != null)
                remove.putAll(partnerCached)
            if(partnerRemove != null)
                remove.putAll(partnerRemove)

            // delete related drinks
            for ((entryKey, entryValue) in remove) {
                partnerConnection.deleteDrink(unit, reminderTime.start, entryValue as String?, entryKey)
            }

            // collect all drinks to remove from the local list
            var mSyncRemove: MutableList<Drink> = ArrayList<Drink>()
            for (drinkValue in partnerOld) {
                for ((drinkKey, _) in remove) {
                    // check if they match
                    if (!TextUtils.isEmpty(drinkValue.id) && drinkValue.id == drinkKey) {
                        mSyncRemove.add(drinkValue)
                    }
                }

                // check if partner entry ID equals the given ID
                for (drinkEntry in allEntries) {
                    // check if the drink entry IDs match
                    if (!TextUtils.isEmpty(drinkValue.id) && drinkValue.id == drinkEntry.getPartnerEntryId(partnerID)) {
                        mSyncRemove.add(drinkValue)
                    }
                }
            }
            partnerOld.removeAll(mSyncRemove)

            // collect all entries to insert into the connected service or into local
            for (attachmentDrinkEntry in pendingEntries) {
                var state = attachmentDrinkEntry.getPartnerConnectionSendState(partnerID)
                var isCreated = TextUtils.equals(partnerID, attachmentDrinkEntry.fromPartnerConnection)
                var isPending = state == null || state.sendState == null || state.sendState == 20
                var isUnusable = state != null && state.sendState != null && state.sendState == 30

                // send entries that were not sent to this connection yet
                if (isPending && !isCreated) {
                    DrinkEntry.getAmountOrFallback(attachmentDrinkEntry, unit, -1).toString()
                    partnerConnection.insertDrink(unit, reminderTime.start, attachmentDrinkEntry)
                } else if (isCreated || isUnusable) {
                    // if created and a definitive state, check if the entry exists
                    var attachmentEntryId = attachmentDrinkEntry.getPartnerEntryId(partnerID)

                    // check if entry exists
                    if (!TextUtils.isEmpty(attachmentEntryId)) {
                        // make sure entry can be found in the local list
                        var localDrink: Drink? = null
                        for (drink in partnerOld) {
                            if (!TextUtils.isEmpty(drink.id) && attachmentEntryId == drink.id) {
                                localDrink = drink
                                break
                            }
                        }

                        // if the local list did not contain the entry, we know it got deleted remotely
                        if (localDrink == null) {
                            // remember the entry for removal
                            DrinkEntry.getAmountOrFallback(attachmentDrinkEntry, unit, -1).toString()
                            migratedLocal.put(attachmentDrinkEntry.id, attachmentDrinkEntry)
                        }
                    }
                }
            }

            // compare all local entries with integration changes
            for (localDrink in partnerOld) {
                // get local drink entry corresponding by linked id
                var drinkEntry: DrinkEntry? = null
                for (partnerDrinkEntry in pendingEntries) {
                    val currentLinkedId = partnerDrinkEntry.getPartnerEntryId(partnerID)
                    if (!TextUtils.isEmpty(currentLinkedId) && !TextUtils.isEmpty(localDrink.id) && currentLinkedId == localDrink.id) {
                        drinkEntry = partnerDrinkEntry
                        break
                    }
                }

                // make sure local entry exists
                if (drinkEntry != null) {
                    // compare with the locally stored unit value to check for changes from remote
                    if (!AmountComparator.areEqual(localDrink.value, DrinkEntry.getAmountOrFallback(drinkEntry, unit, 0))) {
                        // remember the previous amount
                        drinkEntry.getPartnerEntryId(partnerID)
                        localDrink.value
                        localDrink.oldValue = DrinkEntry.getAmountOrFallback(drinkEntry, unit, 0)

                        // mark the entry as changed by the connection
                        drinkEntry.fromPartnerConnection = partnerID
                        drinkEntry.setPartnerConnectionResult(localDrink)

                        // store the partner entry id in the send state
                        if (!TextUtils.isEmpty(drinkEntry.getPartnerEntryIdFromSendState(partnerID))) {
                            var compareSendState = drinkEntry.getPartnerConnectionSendState(partnerID)
                            if (compareSendState != null)
                                compareSendState.setEntryId(localDrink.id)
                        }

                        // update the amount
                        val oldValue = DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, unit, 0)
                        drinkEntry.setAmount(localDrink.value)

                        // add the change to the running total
                        lastTime = lastTime - oldValue + DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, unit, 0)
                        sync.state.lastTime = lastTime

                        // save the updated drink entry
                        DrinkRepository.insertDrink(drinkEntry, null, lastTime, settings, reminderTime, intervalEnd, intervalStart, userData, null)
                    } else {
                        // mark a pending send as done
                        var sendState = drinkEntry.getPartnerConnectionSendState(partnerID)
                        if (sendState != null && sendState.sendState != null && sendState.sendState == 10) {
                            // update the state
                            localDrink.id
                            localDrink.value
                            sendState.sendState = 30
                            var userDrinks = DrinkRepository.getDayReference(userData, reminderTime.start).child(drinkEntry.id).child("").child(partnerID)
                            userDrinks.setValue(sendState)
                        } else {
                            localDrink.id
                            localDrink.value
                        }
                    }
                } else {
                    // no local drink entry is linked to this partner drink
                    localDrink.id
                    localDrink.value
                    val events = EventHelper.getInstance()
                    events.logEvent("partner_receive_drink_$partnerID", null)
                    events.logUsedFeature(partnerID)

                    // add new drink entry
                    var drinkEntry2 = DrinkEntry.getDefault(unit, localDrink.value)
                    drinkEntry2.setIntakeDateTime(localDrink.receivedAt)

                    // link the drink to the connection
                    drinkEntry2.fromPartnerConnection = partnerID
                    drinkEntry2.setPartnerConnectionResult(localDrink)

                    // create a reference
                    var reference = DrinkRepository.getDayReference(userData, reminderTime.start).push()
                    drinkEntry2.withId(reference.key)

                    // add the amount to the running total
                    lastTime += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry2, unit, 0)
                    sync.state.lastTime = lastTime

                    // add the drink entry
                    DrinkRepository.insertDrink(drinkEntry2, null, lastTime, settings, reminderTime, intervalEnd, intervalStart, userData, ConnectionCallback(context))

                    // remember to insert into the other connections
                    serverEntries.add(drinkEntry2)
                }
            }
        }

        // insert all drink entries into other connectors
        for (serverEntry in serverEntries) {
            for (partnerConnection1 in options.values) {
                // skip the connection the entry came from
                if (!serverEntry.fromPartnerConnection!!.equals((partnerConnection1 as PartnerConnection).info.uniqueId, ignoreCase = false)) {
                    partnerConnection1.insertDrink(unit, reminderTime.start, serverEntry)
                }
            }
        }

        // remove entries that were deleted at a connection
        for (localEntry in migratedLocal.values) {
            // subtract the amount from the running total
            DrinkEntry.getAmountOrFallback(localEntry, unit, -1).toString()
            lastTime -= DrinkEntry.getAmountWithFactorOrFallback(localEntry, unit, 0)
            sync.state.lastTime = lastTime

            // define map
            var values = HashMap<String, Any?>()

            // update server total
            var entry = StringBuilder("users/").apply {
                PathBuilder.appendParts(this, userPath, "", intervalKey, "/")
            }.append(localEntry.id).toString()

            // define update
            values[androidx.fragment.app.s.y("users/", userPath, "", intervalKey)] = lastTime
            values[entry] = null

            // update team value if needed
            if(reminderTime.range.containsNow() && EntryFlags.getUseTeamSafely(settings.flags)) {
                values[PathBuilder.concat("pub/users/", userPath, "")] = lastTime
                values[androidx.fragment.app.s.A(StringBuilder("pub/users/"), userPath, "")] = System.currentTimeMillis()
            }

            // push update to server
            DatabaseClient.getRoot().updateChildren(values)

            // delete from all services
            for (extraService in options.values) {
                (extraService as PartnerConnection).deleteDrink(unit, reminderTime.start, localEntry.id, localEntry.getPartnerEntryId(extraService.info.uniqueId))
            }

            // remove links to disconnected services
            var sendStates = localEntry.partnerConnectionSendState

            if(sendStates != null) {
                for (stateKey in sendStates.keys) {
                    // if the service is gone, delete the local reference
                    var sendStateRemoved = true
                    for (integrationName in options.keys) {
                        if (integrationName == stateKey) {
                            sendStateRemoved = false
                            break
                        }
                    }

                    // check if integration is still connected
                    if (sendStateRemoved) {
                        android.support.v4.media.session.a_2.b(userData)
                                .child("")
                                .child(DateKeys.toKey(reminderTime.start))
                                .child(stateKey)
                                .child(localEntry.id)
                                .setValue(localEntry.getPartnerEntryId(stateKey))
                    }
                }
            }

            // check if the entry came from an integration
            if(localEntry.partnerConnectionResult != null && localEntry.fromPartnerConnection != null) {
                // check if integration is still connected
                var found = false
                for (s in options.keys) {
                    if (s == localEntry.fromPartnerConnection) {
                        found = true
                        break
                    }
                }

                // in this case, the service was disconnected
                if (!found) {
                    var service = localEntry.fromPartnerConnection!!
                    android.support.v4.media.session.a_2.b(userData)
                            .child("")
                            .child(DateKeys.toKey(reminderTime.start))
                            .child(service)
                            .child(localEntry.id)
                            .setValue(localEntry.getPartnerEntryId(localEntry.fromPartnerConnection!!))
                }
            }
        }

        scheduleReminders(context)
        
        // finish sync and complete operation
        sync.finish()
    }

    companion object {
        /**
         * After a sync run, also one with no partner connected: the drink reminder is scheduled
         * and the widgets and status notification are updated.
         */
        @JvmStatic
        fun scheduleReminders(context: Context) {
            // check if reminders are enabled
            if(AppConfig.isReady()) {
                try {
                    var remindersBundle = Bundle()
                    remindersBundle.putBoolean("SCHEDULE_DRINK_REMINDER", true)
                    remindersBundle.putBoolean("UPDATE_ALL_WIDGETS", true)
                    remindersBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true)
                    RecaptchaTokenRequest.handleUpdateBundle(context, remindersBundle, AppConfig.getTracker())
                } catch (e: Exception) {
                    // this is fine
                }
            }
        }
    }

    constructor(target: Any?, looper: Looper, flag: Int) : super(looper) {
        this.flag = flag
        this.target = target
    }

    @JvmField
    var target: Any? = null
    @JvmField
    val flag: Int

    /**
     * Flag 3: the merge of a partner sync run (target SyncSession, message.obj its SyncState), on
     * the run's merge thread. Flag 4: one start intent of a DataService (target), handled on its
     * worker thread; the service then stops for that start id (message.arg1).
     */
    override fun handleMessage(message: Message) {
        when (this.flag) {
            3 -> {
                _onSyncCompleted(message)
            }
            4 -> {
                var service = (target as DataService)
                service.serviceName

                // get message and handle with service
                val msg = message.obj as Intent?
                service.handleIntent(msg)

                // stop service
                service.startTimes.remove(message.arg1)
                service.stopSelf(message.arg1)
            }
            else -> super.handleMessage(message)
        }
    }
}
