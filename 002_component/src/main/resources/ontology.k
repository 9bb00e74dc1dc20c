; Knowledge of the general conversational component: the profile and calendar questions, how they are asked, and their answers.
; Answers to a question list their newest line first.
add concept CCUser
add concept method
add concept interests
add concept preferredTransport
add concept calendarEvent
add concept eventCompanion
add concept eventTransport
add concept conversationQuestion
add concept ccInterestedIn
add concept questionUmkoL
add concept nlRepresentation
add concept feedbackSuggestion
add concept nameString
add concept ANSWER
add concept EDIT
add concept PROFILE
add concept DELETE
add concept CALENDAR
add concept Interrogative
add concept EVENT
add concept NoEvent
add concept InterestsQuestion
add concept TransportQuestion
add concept CalendarEventSentence
add concept EventCompanionQuestion
add concept EventTransportQuestion
add concept Food
add concept Museum
add concept Nature
add concept Music
add concept Walking
add concept Bicycle
add concept Car
add concept PublicTransport
add concept Alone
add concept Family
add concept Friends
add concept Colleagues

; the questions of each method, and their templates (?Y stands for the calendar event)
add assertion (conversationQuestion PROFILE InterestsQuestion)
add assertion (conversationQuestion PROFILE TransportQuestion)
add assertion (conversationQuestion ANSWER InterestsQuestion)
add assertion (conversationQuestion ANSWER TransportQuestion)
add assertion (conversationQuestion CALENDAR EventCompanionQuestion)
add assertion (conversationQuestion CALENDAR EventTransportQuestion)
add assertion (implies (and (method ?M) (conversationQuestion ?M ?Q) (questionUmkoL ?Q ?T)) (ccInterestedIn ?Q ?T))

add assertion (questionUmkoL InterestsQuestion "( interests ?X )")
add assertion (questionUmkoL TransportQuestion "( preferredTransport ?X )")
add assertion (questionUmkoL CalendarEventSentence "( calendarEvent ?X )")
add assertion (questionUmkoL EventCompanionQuestion "( eventCompanion ?Y ?X )")
add assertion (questionUmkoL EventTransportQuestion "( eventTransport ?Y ?X )")

add assertion (nlRepresentation InterestsQuestion Interrogative "What are you interested in?" NoEvent)
add assertion (nlRepresentation TransportQuestion Interrogative "How do you usually travel?" NoEvent)
add assertion (nlRepresentation EventCompanionQuestion Interrogative "Who will be with you at EVENT?" EVENT)
add assertion (nlRepresentation EventTransportQuestion Interrogative "How will you get to EVENT?" EVENT)

add assertion (feedbackSuggestion InterestsQuestion Music)
add assertion (feedbackSuggestion InterestsQuestion Nature)
add assertion (feedbackSuggestion InterestsQuestion Museum)
add assertion (feedbackSuggestion InterestsQuestion Food)
add assertion (feedbackSuggestion TransportQuestion PublicTransport)
add assertion (feedbackSuggestion TransportQuestion Car)
add assertion (feedbackSuggestion TransportQuestion Bicycle)
add assertion (feedbackSuggestion TransportQuestion Walking)
add assertion (feedbackSuggestion EventCompanionQuestion Colleagues)
add assertion (feedbackSuggestion EventCompanionQuestion Friends)
add assertion (feedbackSuggestion EventCompanionQuestion Family)
add assertion (feedbackSuggestion EventCompanionQuestion Alone)
add assertion (feedbackSuggestion EventTransportQuestion PublicTransport)
add assertion (feedbackSuggestion EventTransportQuestion Car)
add assertion (feedbackSuggestion EventTransportQuestion Bicycle)
add assertion (feedbackSuggestion EventTransportQuestion Walking)

add assertion (nameString Food "Food")
add assertion (nameString Museum "Museums")
add assertion (nameString Nature "Nature")
add assertion (nameString Music "Music")
add assertion (nameString Walking "Walking")
add assertion (nameString Bicycle "By bicycle")
add assertion (nameString Car "By car")
add assertion (nameString PublicTransport "By public transport")
add assertion (nameString Alone "Alone")
add assertion (nameString Family "Family")
add assertion (nameString Friends "Friends")
add assertion (nameString Colleagues "Colleagues")
