/*
 * Feeds made-up notifications through the listener from Fixtures, then checks what lands in prefs:
 * history records, log lines marked ANNOUNCED, and the set of candidate packages that are not
 * trusted. Fixtures.reset runs before each test, so every count here comes only from that test's
 * own posts. The other tests call the parser, the trust and channel rules, and the bank SMS
 * filters directly, with no listener involved.
 */
package com.talvitix.soundbox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    /**
     * This is a getter, so each access reads whatever prefs object Fixtures holds after reset.
     */
    private val prefs get() = Fixtures.prefs

    @Before fun setUp() = Fixtures.reset()

    /**
     * The tests count spoken payments by the log lines that contain ANNOUNCED.
     */
    private fun announced() = prefs.logLines().filter { "ANNOUNCED" in it }

    @Test fun trustedAppPaymentSpokenAndRecordedOnce() {
        prefs.includeSender = true
        val l = Fixtures.listener()
        val pay = Fixtures.sbn("com.phonepe.app", "Received ₹1,250.50 from Asha", "PhonePe")
        l.onNotificationPosted(pay)
        l.onNotificationPosted(pay) // the same alert again, within the deduper's window
        // The second identical post is dropped, so history holds one record. ₹1,250.50 becomes
        // 125050 paise, the source is the app's label, and the sender is read because
        // includeSender is on.
        val r = prefs.history().single()
        assertEquals(listOf(125050L, TrustedApps.label(Fixtures.app, "com.phonepe.app"), "Asha"),
            listOf(r.paise, r.source, r.sender))
        // An outgoing payment from a trusted app is not recorded.
        l.onNotificationPosted(Fixtures.sbn("net.one97.paytm", "Paid ₹50 to Ravi"))
        // With this app switched off its payment is ignored. An untrusted package is not spoken
        // but becomes a candidate, so both final counts stay at one.
        prefs.setAppOn("phonepe", false)
        l.onNotificationPosted(Fixtures.sbn("com.phonepe.app", "Received ₹20 from Ravi"))
        l.onNotificationPosted(Fixtures.sbn("com.example.shopapp", "Received ₹300 from Ravi"))
        assertEquals(setOf("com.example.shopapp"), prefs.candidates())
        assertEquals(1, announced().size)
        assertEquals(1, prefs.history().size)
    }

    /**
     * Expected outcome: ref 11 is spoken and its repeat dropped, the 700 push is spoken, and ref
     * 12 is taken as that same 700 and dropped. The debit is ignored and ref 14 is too old at 11
     * minutes. After the switch to UPI-only for account 9999, NEFT ref 15 and account 1234 ref 16
     * are refused and only ref 17 is spoken, three in all.
     */
    @Test fun bankSmsSpokenOnceAndFiltered() {
        val l = Fixtures.listener()
        val now = System.currentTimeMillis()
        fun sms(text: String, t: Long = now) = l.onNotificationPosted(
            Fixtures.sbn("com.google.android.apps.messaging", text, "AX-HDFCBK", postTime = t))
        sms("INR 500.00 credited to A/c XX1234 by UPI ref 11")
        sms("INR 500.00 credited to A/c XX1234 by UPI ref 11")
        l.onNotificationPosted(Fixtures.sbn("com.phonepe.app", "Received ₹700 from Asha"))
        sms("INR 700.00 credited to A/c XX1234 by UPI ref 12") // same payment as the push
        sms("INR 200.00 debited from A/c XX1234 by UPI ref 13")
        sms("INR 600.00 credited to A/c XX1234 by UPI ref 14", now - 11 * 60_000)
        prefs.bankUpiOnly = true
        prefs.accountLast4 = "9999"
        sms("INR 300.00 credited to A/c XX9999 by NEFT ref 15")
        sms("INR 400.00 credited to A/c XX1234 by UPI ref 16")
        sms("INR 401.00 credited to A/c XX9999 by UPI ref 17")
        assertEquals(3, announced().size)
        // History lists newest first, so 401.00 leads and carries the bank SMS source label.
        assertEquals(listOf(40100L, 70000L, 50000L), prefs.history().map { it.paise })
        assertEquals("Bank SMS", prefs.history().first().source)
    }

    /**
     * Amounts come back in paise: Rs 1,00,000 in Indian grouping is 10000000, and INR 12.5 is
     * 1250. Null means the text is not money coming in: sent payments, transfers, requests,
     * collect requests, reminders, cashback offers or credits, and text with no amount.
     */
    @Test fun parserTellsMoneyReceivedFromEverythingElse() {
        val cases = mapOf(
            "Oli self-test Received ₹1 from Test" to 100L,
            "₹1,250.50 credited to your account" to 125050L,
            "Asha paid you Rs.50" to 5000L,
            "Received Rs 1,00,000 from Ravi" to 10000000L,
            "INR 12.5 has been credited" to 1250L,
            "Money received: Rs2,499.99" to 249999L,
            "Paid ₹50 to Ravi" to null,
            "₹50 debited from A/c XX1234 and credited to A/c XX9876" to null,
            "Ravi requested ₹50" to null,
            "Collect request received for ₹50" to null,
            "Reminder: ₹50 received from Ravi is due for settlement" to null,
            "Get ₹50 cashback" to null,
            "Cashback of ₹50 credited" to null,
            "Payment received" to null,
        )
        for ((text, paise) in cases) assertEquals(text, paise, PaymentParser.parsePaise(text))
        // The sender is the name after "from" or before "paid you" across the given lines, with a
        // trailing "on <app>" dropped. A phone number is not accepted as a name.
        assertEquals("Test", PaymentParser.parseSender(listOf("Oli self-test", "Received ₹1 from Test")))
        assertEquals("Asha Rao", PaymentParser.parseSender(listOf("Payment", "Asha Rao paid you ₹50")))
        assertEquals("Ravi", PaymentParser.parseSender(listOf("Received ₹5 from Ravi on PhonePe")))
        assertNull(PaymentParser.parseSender(listOf("₹5 received", "Payment received from 98765 43210")))
    }

    @Test fun trustAndChannels() {
        val ctx = Fixtures.app
        // These three packages count as trusted without any call to trust.
        for (p in listOf("com.google.android.apps.nbu.paisa.user", "in.org.npci.upiapp", "com.bharatpe.app"))
            assertTrue(p, TrustedApps.isTrusted(ctx, prefs, p))
        assertFalse(PaymentParser.looksLikeUpiApp("com.example.shopapp"))
        // Calling trust on this package still leaves it untrusted.
        prefs.trust("com.whatsapp")
        assertFalse(TrustedApps.isTrusted(ctx, prefs, "com.whatsapp"))
        // Only the channel id "payments" counts as incoming; a null channel does not.
        assertEquals(listOf(true, false, false, false),
            listOf("payments", "promotions", "payment_reminders", null).map { PaymentParser.isIncomingChannel(it) })
    }

    @Test fun bankSmsRules() {
        val t = "Rs.1234 credited to your A/c XX5678 on 05-01 by UPI"
        // credit returns the matching sender from the list together with the amount in paise. Here
        // both the UPI-only rule and the last four digits 5678 are met.
        assertEquals("VM-SBIINB-S" to 123400L, BankSms.credit(listOf("Asha", "VM-SBIINB-S"), t, true, "5678"))
        // A personal name, a phone number and these sender codes are all refused.
        for (s in listOf("Asha", "+919876543210", "HDFCBK", "AX-HDFC"))
            assertNull(s, BankSms.credit(listOf(s), t, false, ""))
        // 1234 appears only inside Rs.1234, so the account filter must not match on it.
        assertNull(BankSms.credit(listOf("JD-ICICIT"), t, false, "1234")) // the amount is no account
        val now = 1_000_000_000L
        // The freshness cutoff lies between 9 and 11 minutes before now.
        assertEquals(listOf(true, true, false),
            listOf(now, now - 9 * 60_000, now - 11 * 60_000).map { BankSms.isFresh(it, now) })
    }
}
